package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for Enter pressed in a text field.
 */
@SdkPublic
public interface EnterKeyListener {

	/**
	 * Enter was pressed.
	 */
	void enterKeyEvent(EnterKeyEvent evt);
}
