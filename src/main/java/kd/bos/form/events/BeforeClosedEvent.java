package kd.bos.form.events;

import java.util.EventObject;

/**
 * Sent to the plugins before a page closes. The source is the view. A plugin may cancel the
 * closing.
 */
public class BeforeClosedEvent extends EventObject {
	private static final long serialVersionUID = 4419066263101837226L;

	private boolean cancel;

	public BeforeClosedEvent(Object source) {
		super(source);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
