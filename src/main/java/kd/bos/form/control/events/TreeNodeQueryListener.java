package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Loads the children of a tree node when the client asks for them.
 */
@SdkPublic
public interface TreeNodeQueryListener {

	/**
	 * The client asks for the children of a node.
	 */
	void queryTreeNodeChildren(TreeNodeEvent e);
}
