package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

/**
 * All rows of an entry were deleted. The source is the entry property.
 */
public class AfterDeleteEntryEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;

	public AfterDeleteEntryEventArgs(EntryProp entryProp) {
		super(entryProp);
		this.entryProp = entryProp;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}
}
