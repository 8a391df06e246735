package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Raised before an item click is handled; a listener may cancel it, which also skips the bound operation.
 */
@SdkPublic
public class BeforeItemClickEvent extends ItemClickEvent {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
		super(source, itemKey, operationKey);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
