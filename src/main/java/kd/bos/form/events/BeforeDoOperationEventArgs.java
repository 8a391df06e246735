package kd.bos.form.events;

import java.util.EventObject;

/**
 * Sent to the plugins before a form operation runs. The source is the operation. A plugin may
 * cancel it and give the message shown instead.
 */
public class BeforeDoOperationEventArgs extends EventObject {
	private static final long serialVersionUID = 2345218419823478712L;

	private final String operateKey;
	private boolean cancel;
	private String cancelMessage;

	public BeforeDoOperationEventArgs(Object source, String operateKey) {
		super(source);
		this.operateKey = operateKey;
	}

	public String getOperateKey() {
		return operateKey;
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
