package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a click is handled; a listener may cancel the click.
 */
@SdkPublic
public class BeforeClickEvent extends ClickEvent {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	public BeforeClickEvent(Object source) {
		super(source);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
