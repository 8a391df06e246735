package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for operations on tabs.
 */
@SdkPublic
public interface TabOperationListener {

	/**
	 * A tab is opened again.
	 */
	void tabReOpen(TabOperationEvent e);
}
