package kd.bos.form.control.events;

import java.util.EventObject;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before an entry grid filters or sorts its rows on the server; a listener may change the query or cancel.
 */
@SdkPublic
public class EntryGridFilterEntryEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private EntryQueryParam entryQueryParam;

	private boolean cancel;

	public EntryGridFilterEntryEvent(Object source, EntryQueryParam entryQueryParam) {
		super(source);
		this.entryQueryParam = entryQueryParam;
	}

	public EntryQueryParam getEntryQueryParam() {
		return entryQueryParam;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
