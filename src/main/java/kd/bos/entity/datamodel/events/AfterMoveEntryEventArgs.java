package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

/**
 * Rows of an entry were moved. The source is the entry property.
 */
public class AfterMoveEntryEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;

	private final int[] rowIndexs;

	public AfterMoveEntryEventArgs(EntryProp entryProp, int[] rowIndexs) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs == null ? new int[0] : rowIndexs;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	/**
	 * The indexes of the moved rows before the move.
	 */
	public int[] getRowIndexs() {
		return rowIndexs;
	}
}
