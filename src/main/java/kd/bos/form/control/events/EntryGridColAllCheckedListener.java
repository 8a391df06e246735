package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for whole columns of an entry grid being checked.
 */
@SdkPublic
public interface EntryGridColAllCheckedListener {

	/**
	 * A column is checked or unchecked.
	 */
	void entryGridColAllChecked(EntryGridColAllCheckedEvent e);
}
