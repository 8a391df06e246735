package kd.bos.form;

import java.io.Serializable;

/**
 * A tip shown next to a field on the client: its level, the field key, the text, and for an
 * entry field the row (-1 for a header field).
 */
public class FieldTip implements Serializable {
	private static final long serialVersionUID = 6451981326406722312L;

	/**
	 * How a field tip is shown.
	 */
	public enum FieldTipsLevel {
		Info, Warning, Error
	}

	private FieldTipsLevel level = FieldTipsLevel.Info;
	private String fieldKey;
	private String tip;
	private int rowIndex = -1;

	public FieldTip() {
	}

	public FieldTip(FieldTipsLevel level, String fieldKey, String tip) {
		this.level = level;
		this.fieldKey = fieldKey;
		this.tip = tip;
	}

	public FieldTipsLevel getLevel() {
		return level;
	}

	public void setLevel(FieldTipsLevel level) {
		this.level = level;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
