/*
 * Wraps one text value in a serializable bean with a no-argument constructor, so that a
 * SelectedRowCondition can keep its values as a typed list.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One value of a {@link SelectedRowCondition}, as text.
 */
public class SelectedRowValue implements Serializable {
	private static final long serialVersionUID = 1913787150722364187L;

	private String value;

	public SelectedRowValue() {
	}

	public SelectedRowValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
