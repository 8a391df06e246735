/*
 * Carries the keys of the tabs being closed; with no setter, cancel or force flag, listeners can
 * only read them.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import kd.sdk.annotation.SdkPublic;

/**
 * Tabs are being closed.
 */
@SdkPublic
public class TabCloseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as passed in, not copied.
	 */
	private List<String> tabKeys;

	public TabCloseEvent(Object source, List<String> tabKeys) {
		super(source);
		this.tabKeys = tabKeys;
	}

	public List<String> getTabKeys() {
		return tabKeys;
	}
}
