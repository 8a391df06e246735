package kd.bos.form.events;

import java.util.EventObject;

/**
 * Sent to the plugins before a value posted for a field is written to the model. The source is
 * the field editor. A plugin may cancel the write.
 */
public class BeforeFieldPostBackEvent extends EventObject {
	private static final long serialVersionUID = -1297606519626389049L;

	private final Object value;
	private final int rowIndex;
	private final int parentRowIndex;
	private String key;
	private boolean cancel;

	/**
	 * @param rowIndex the entry row, or -1 for a header field
	 * @param parentRowIndex the parent entry row for a sub-entry field, else -1
	 */
	public BeforeFieldPostBackEvent(Object source, Object value, int rowIndex, int parentRowIndex) {
		super(source);
		this.value = value;
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
	}

	public Object getValue() {
		return value;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}

	/**
	 * The key of the field.
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
