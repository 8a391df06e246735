package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

/**
 * Sent to the plugins before a form's client config is built. A plugin may cancel the opening
 * and give the message the client shows instead.
 */
public class PreOpenFormEventArgs extends EventObject {
	private static final long serialVersionUID = -4566446263127937342L;

	private boolean cancel;
	private String cancelMessage;

	public PreOpenFormEventArgs(FormShowParameter source) {
		super(source);
	}

	public FormShowParameter getFormShowParameter() {
		return (FormShowParameter) getSource();
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}
}
