package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for filter changes of an entry grid.
 */
@SdkPublic
public interface EntryFilterChangedListener {

	/**
	 * The filter changed.
	 */
	void entryFilterChanged(EntryFilterChangedEvent e);
}
