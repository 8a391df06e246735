// Stand-in for the KingScript SDK (outside script engine): a code fragment of the editor.
package kd.sdk.kingscript.scriptlet;

/**
 * A code fragment offered by the script editor: its id, name, category and code.
 */
public class ScriptletInfoJson {

	private String id;
	private String name;
	private String category;
	private String content;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
