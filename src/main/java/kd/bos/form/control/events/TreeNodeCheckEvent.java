/*
 * Extends a tree node event with the check state, so check listeners get the node, its parent and
 * whether it is now checked.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * A tree node was checked or unchecked.
 */
@SdkPublic
public class TreeNodeCheckEvent extends TreeNodeEvent {

	private static final long serialVersionUID = 1L;

	private Boolean checked;

	public TreeNodeCheckEvent(Object source, Object parentNodeId, Object nodeId, Boolean checked) {
		super(source, parentNodeId, nodeId);
		this.checked = checked;
	}

	public Boolean getChecked() {
		return checked;
	}
}
