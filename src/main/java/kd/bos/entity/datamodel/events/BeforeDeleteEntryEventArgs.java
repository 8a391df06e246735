package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

/**
 * All rows of an entry are about to be deleted; a listener may cancel. The source is the entry
 * property.
 */
public class BeforeDeleteEntryEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;

	private boolean cancel;

	public BeforeDeleteEntryEventArgs(EntryProp entryProp) {
		super(entryProp);
		this.entryProp = entryProp;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
