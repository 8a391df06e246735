package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * Raised before a basedata field writes the rows returned by its F7 list into the model.
 * Listeners may cancel, and for an entry field choose whether extra selected rows are inserted
 * after the current row (append) or fill the rows below it. The source is the field control.
 */
public class BeforeBasedataSetValueEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ListSelectedRowCollection listSelectedRowCollection;

	private final int rowIndex;

	private boolean cancel;

	private boolean appendEntryRow;

	public BeforeBasedataSetValueEvent(Object source, ListSelectedRowCollection listSelectedRowCollection, int rowIndex) {
		super(source);
		this.listSelectedRowCollection = listSelectedRowCollection;
		this.rowIndex = rowIndex;
	}

	/**
	 * The returned rows.
	 */
	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}

	/**
	 * The entry row, or -1 for a header field.
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * Whether extra rows are inserted after the current row (true) or fill the rows below it,
	 * adding rows at the end as needed (false, the default).
	 */
	public boolean isAppendEntryRow() {
		return appendEntryRow;
	}

	public void setAppendEntryRow(boolean appendEntryRow) {
		this.appendEntryRow = appendEntryRow;
	}
}
