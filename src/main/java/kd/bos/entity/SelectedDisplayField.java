package kd.bos.entity;

import java.io.Serializable;

/**
 * The field a mobile list shows for its selected rows, with the caption shown before it.
 */
public class SelectedDisplayField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldKey;

	private String caption;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
