package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;

/**
 * Raised before a basedata field opens the form that adds a new record from the typed text.
 * Listeners may change the show parameter, clear it or cancel; either stops the quick add. The
 * source is the field control.
 */
public class BeforeQuickAddNewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private BaseShowParameter showParameter;

	private boolean cancel;

	public BeforeQuickAddNewEvent(Object source, BaseShowParameter showParameter) {
		super(source);
		this.showParameter = showParameter;
	}

	public BaseShowParameter getShowParameter() {
		return showParameter;
	}

	public void setShowParameter(BaseShowParameter showParameter) {
		this.showParameter = showParameter;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
