package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for controls added in the form designer.
 */
@SdkPublic
public interface AfterAddControlListener {

	/**
	 * Called after a control was added in the designer.
	 */
	void afterAddControl(AfterAddControlEvent e);
}
