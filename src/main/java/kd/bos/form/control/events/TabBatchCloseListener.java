package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for tabs closed together.
 */
@SdkPublic
public interface TabBatchCloseListener {

	/**
	 * Tabs are being closed.
	 */
	void tabBatchClose(TabBatchCloseEvent e);
}
