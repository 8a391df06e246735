package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a client tree: id, parent id, text, open state and child nodes. Sent to the client
 * as JSON.
 */
public class TreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String parentid;

	private String text;

	private boolean isOpened;

	private List<TreeNode> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getIsOpened() {
		return isOpened;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	/**
	 * The child nodes, or null for a node that has none yet.
	 */
	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	/**
	 * Appends a child node and sets its parent id to this node's id.
	 */
	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		child.setParentid(id);
		children.add(child);
	}
}
