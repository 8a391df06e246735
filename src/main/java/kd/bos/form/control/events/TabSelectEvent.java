/*
 * Hands tab select listeners the key of the selected tab; the key is set once in the constructor
 * and has no setter.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * A tab was selected.
 */
@SdkPublic
public class TabSelectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String tabKey;

	public TabSelectEvent(Object source, String tabKey) {
		super(source);
		this.tabKey = tabKey;
	}

	public String getTabKey() {
		return tabKey;
	}
}
