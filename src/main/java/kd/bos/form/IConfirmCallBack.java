package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * Called back when the user answers a message box or confirm dialog opened with a
 * {@link ConfirmCallBackListener} naming this object.
 */
public interface IConfirmCallBack {

	void confirmCallBack(MessageBoxClosedEvent e);
}
