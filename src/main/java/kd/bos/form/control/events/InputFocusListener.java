package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the focus of a text field.
 */
@SdkPublic
public interface InputFocusListener {

	/**
	 * The focus changed.
	 */
	void inputFocus(FireFocusEvent e);
}
