package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

/**
 * Sent to the target of a confirm callback when the user answers a message box or confirm
 * dialog: the callback id, the button pressed and the custom value given with the dialog. The
 * source is the view.
 */
public class MessageBoxClosedEvent extends EventObject {
	private static final long serialVersionUID = 8851322307211386446L;

	private final String callBackId;
	private final int resultValue;
	private final String customValue;

	public MessageBoxClosedEvent(Object source, String callBackId, int resultValue, String customValue) {
		super(source);
		this.callBackId = callBackId;
		this.resultValue = resultValue;
		this.customValue = customValue;
	}

	public String getCallBackId() {
		return callBackId;
	}

	/**
	 * The button pressed.
	 */
	public MessageBoxResult getResult() {
		return MessageBoxResult.forValue(resultValue);
	}

	public int getResultValue() {
		return resultValue;
	}

	public String getCustomValue() {
		return customValue;
	}
}
