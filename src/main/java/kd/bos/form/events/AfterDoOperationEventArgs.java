package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Sent to the plugins after a form operation ran, with its result. The source is the
 * operation.
 */
public class AfterDoOperationEventArgs extends EventObject {
	private static final long serialVersionUID = -8183046233906373871L;

	private final String operateKey;
	private final OperationResult operationResult;

	public AfterDoOperationEventArgs(Object source, String operateKey, OperationResult operationResult) {
		super(source);
		this.operateKey = operateKey;
		this.operationResult = operationResult;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}
}
