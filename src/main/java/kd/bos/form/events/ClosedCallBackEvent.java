package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

/**
 * Sent to the {@code ICloseCallBack} named by a child form's close callback when the child
 * closes: the parent view, the callback's action id and the data the child returned.
 */
public class ClosedCallBackEvent extends EventObject {
	private static final long serialVersionUID = -5853938911787497426L;

	private final String actionId;
	private final Object returnData;

	public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
		super(view);
		this.actionId = actionId;
		this.returnData = returnData;
	}

	public IFormView getView() {
		return (IFormView) getSource();
	}

	public String getActionId() {
		return actionId;
	}

	public Object getReturnData() {
		return returnData;
	}
}
