// Stand-in for the KingScript SDK (outside script engine): a node of the code fragment tree.
package kd.sdk.kingscript.scriptlet;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the editor's code fragment tree: a category with its fragments, or a fragment
 * (a leaf).
 */
public class ScriptletTreeJson {

	private String id;
	private String name;
	private boolean leaf;
	private List<ScriptletTreeJson> children = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public List<ScriptletTreeJson> getChildren() {
		return children;
	}

	public void setChildren(List<ScriptletTreeJson> children) {
		this.children = children;
	}
}
