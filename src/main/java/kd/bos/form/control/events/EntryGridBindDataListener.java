package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the rows an entry grid binds.
 */
@SdkPublic
public interface EntryGridBindDataListener {

	/**
	 * The rows of a page were packed.
	 */
	void entryGridBindData(EntryGridBindDataEvent e);
}
