package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for tab selection.
 */
@SdkPublic
public interface TabSelectListener {

	/**
	 * A tab was selected.
	 */
	void tabSelected(TabSelectEvent e);
}
