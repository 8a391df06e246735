package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

/**
 * Called back when a form opened with a {@link CloseCallBack} naming this object's class is
 * closed.
 */
public interface ICloseCallBack {

	void closedCallBack(ClosedCallBackEvent e);
}
