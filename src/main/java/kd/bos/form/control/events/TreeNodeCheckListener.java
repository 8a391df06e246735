package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for tree nodes being checked.
 */
@SdkPublic
public interface TreeNodeCheckListener {

	/**
	 * A node was checked or unchecked.
	 */
	void treeNodeCheck(TreeNodeCheckEvent e);
}
