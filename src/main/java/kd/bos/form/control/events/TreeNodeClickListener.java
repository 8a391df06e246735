package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for clicks on tree nodes.
 */
@SdkPublic
public interface TreeNodeClickListener {

	/**
	 * A node was clicked.
	 */
	default void treeNodeClick(TreeNodeEvent e) {
	}

	/**
	 * A node was double-clicked.
	 */
	default void treeNodeDoubleClick(TreeNodeEvent e) {
	}
}
