package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for short-cut keys in the form designer.
 */
@SdkPublic
public interface ShortCutKeyListener {

	/**
	 * Keys were pressed.
	 */
	void keyDown(KeyPressArgs args);
}
