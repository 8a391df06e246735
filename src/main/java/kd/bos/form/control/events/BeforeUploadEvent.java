/*
 * Holds the attachment maps, the key of the item they belong to and a cancel flag; a listener can
 * read the first two and set the flag.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before attachments are uploaded through a control; carries the attachment maps and the item they belong to.
 */
@SdkPublic
public class BeforeUploadEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String itemKey;

	private List<Map<String, Object>> attachs;

	/**
	 * Starts false and stays so until a listener calls setCancel(true).
	 */
	private boolean cancel;

	public BeforeUploadEvent(Object source, String itemKey, List<Map<String, Object>> attachs) {
		super(source);
		this.itemKey = itemKey;
		this.attachs = attachs;
	}

	public String getItemKey() {
		return itemKey;
	}

	public List<Map<String, Object>> getAttachs() {
		return attachs;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * Delegates with a null item key, so getItemKey returns null for events built this way.
	 */
	public BeforeUploadEvent(Object source, List<Map<String, Object>> attachs) {
		this(source, null, attachs);
	}
}
