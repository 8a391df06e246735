package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * An event on a tree node: the node and its parent.
 */
@SdkPublic
public class TreeNodeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object parentNodeId;

	private Object nodeId;

	public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
		super(source);
		this.parentNodeId = parentNodeId;
		this.nodeId = nodeId;
	}

	public Object getParentNodeId() {
		return parentNodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}
}
