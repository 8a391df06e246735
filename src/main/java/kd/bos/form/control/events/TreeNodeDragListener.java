package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for tree nodes being dragged.
 */
@SdkPublic
public interface TreeNodeDragListener {

	/**
	 * A node was dragged.
	 */
	void treeNodeDragged(TreeNodeDragEvent e);
}
