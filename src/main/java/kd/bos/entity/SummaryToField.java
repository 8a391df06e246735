package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Where a decimal entry column is summed to: the key of the header field that receives the
 * total and the kind of total (a {@code kd.bos.entity.list.SummaryType} value).
 */
public class SummaryToField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldKey;

	private int sumType;

	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	@SimplePropertyAttribute
	public int getSumType() {
		return sumType;
	}

	public void setSumType(int sumType) {
		this.sumType = sumType;
	}
}
