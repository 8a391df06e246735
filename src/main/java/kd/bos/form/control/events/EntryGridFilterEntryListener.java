package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for server-side filtering of entry rows.
 */
@SdkPublic
public interface EntryGridFilterEntryListener {

	/**
	 * Before the rows are filtered.
	 */
	void beforeFilterEntry(EntryGridFilterEntryEvent e);
}
