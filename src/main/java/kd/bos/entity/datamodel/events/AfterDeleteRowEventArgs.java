package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.EntryProp;

/**
 * Rows of an entry were deleted. The source is the entry property.
 */
public class AfterDeleteRowEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;

	private final int[] rowIndexs;

	private final DynamicObject[] deletedRows;

	public AfterDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs, DynamicObject[] deletedRows) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs == null ? new int[0] : rowIndexs;
		this.deletedRows = deletedRows == null ? new DynamicObject[0] : deletedRows;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	/**
	 * The indexes the deleted rows had.
	 */
	public int[] getRowIndexs() {
		return rowIndexs;
	}

	/**
	 * The deleted rows.
	 */
	public DynamicObject[] getDeletedRows() {
		return deletedRows;
	}
}
