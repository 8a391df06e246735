/*
 * Reports one dragged tree node with the parent it left and the parent it was dropped under; it
 * extends the plain event object rather than the tree node event.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * A tree node was dragged from one parent to another.
 */
@SdkPublic
public class TreeNodeDragEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids are typed Object, like the node ids of tree node events.
	 */
	private Object nodeId;

	private Object fromParentId;

	private Object toParentId;

	public TreeNodeDragEvent(Object source, Object nodeId, Object fromParentId, Object toParentId) {
		super(source);
		this.nodeId = nodeId;
		this.fromParentId = fromParentId;
		this.toParentId = toParentId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public Object getFromParentId() {
		return fromParentId;
	}

	public Object getToParentId() {
		return toParentId;
	}
}
