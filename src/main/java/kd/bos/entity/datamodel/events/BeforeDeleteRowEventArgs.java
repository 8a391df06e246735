package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

/**
 * Rows of an entry are about to be deleted; a listener may cancel. The source is the entry
 * property.
 */
public class BeforeDeleteRowEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;

	private final int[] rowIndexs;

	private boolean cancel;

	public BeforeDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs == null ? new int[0] : rowIndexs;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	/**
	 * The rows to delete.
	 */
	public int[] getRowIndexs() {
		return rowIndexs;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
