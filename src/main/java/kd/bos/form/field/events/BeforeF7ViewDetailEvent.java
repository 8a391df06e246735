package kd.bos.form.field.events;

import java.util.EventObject;

/**
 * Raised before a basedata field opens the record it references; listeners may cancel. The
 * source is the field control.
 */
public class BeforeF7ViewDetailEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int rowIndex;

	private final Object pkId;

	private boolean cancel;

	public BeforeF7ViewDetailEvent(Object source, int rowIndex, Object pkId) {
		super(source);
		this.rowIndex = rowIndex;
		this.pkId = pkId;
	}

	/**
	 * The entry row, or -1 for a header field.
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * The primary key of the referenced record.
	 */
	public Object getPkId() {
		return pkId;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
