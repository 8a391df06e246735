package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * The user checked or unchecked a whole column of an entry grid; a listener may cancel it.
 */
@SdkPublic
public class EntryGridColAllCheckedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String colKey;

	private boolean checked;

	private boolean cancel;

	public EntryGridColAllCheckedEvent(Object source, String colKey, boolean checked) {
		super(source);
		this.colKey = colKey;
		this.checked = checked;
	}

	public String getColKey() {
		return colKey;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
