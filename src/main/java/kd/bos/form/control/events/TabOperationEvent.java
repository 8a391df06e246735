/*
 * Names by key the single tab an operation concerns; tab operation listeners receive it when a tab
 * is opened again.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * An operation on one tab (re-opening it).
 */
@SdkPublic
public class TabOperationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String tabKey;

	public TabOperationEvent(Object source, String tabKey) {
		super(source);
		this.tabKey = tabKey;
	}

	public String getTabKey() {
		return tabKey;
	}
}
