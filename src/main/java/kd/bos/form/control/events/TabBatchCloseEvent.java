package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import kd.sdk.annotation.SdkPublic;

/**
 * Tabs are about to be closed together; listeners may change the keys or force the close, which also closes their views.
 */
@SdkPublic
public class TabBatchCloseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<String> tabKeys;

	public TabBatchCloseEvent(Object source, List<String> tabKeys) {
		super(source);
		this.tabKeys = tabKeys;
	}

	public List<String> getTabKeys() {
		return tabKeys;
	}

	public void setTabKeys(List<String> tabKeys) {
		this.tabKeys = tabKeys;
	}

	private boolean force;

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
