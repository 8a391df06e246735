package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the mouse leaving a designer.
 */
@SdkPublic
public interface MouseOutOfFocusListener {

	/**
	 * The mouse left.
	 */
	void mouseOutOfFocus(MouseOutOfFocusEvent e);
}
