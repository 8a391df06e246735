package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for values being set into entry rows by number or name.
 */
@SdkPublic
public interface EntryGridSetRowDataListener {

	/**
	 * Before the values are set.
	 */
	void entryGridSetRowData(EntryGridSetRowDataEvent e);
}
