// Stand-in for the KingScript SDK (outside script engine): the code fragments of the script
// editor, read from the file scriptlets.json beside this class.
package kd.sdk.kingscript.scriptlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * The code fragments offered by the script editor, as a tree by category or by id.
 */
public class ScriptletService {

	private static final List<ScriptletInfoJson> SCRIPTLETS = read();

	public static ScriptletService create() {
		return new ScriptletService();
	}

	private static List<ScriptletInfoJson> read() {
		try (InputStream in = ScriptletService.class.getResourceAsStream("scriptlets.json")) {
			return JSON.parseObject(in, new TypeReference<List<ScriptletInfoJson>>() {
			}.getType());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read scriptlets.json", e);
		}
	}

	/**
	 * The categories in order of first appearance, each with its fragments as leaves.
	 */
	public List<ScriptletTreeJson> getCodeEditorFragmentTree() {
		Map<String, ScriptletTreeJson> categories = new LinkedHashMap<>();
		for (ScriptletInfoJson s : SCRIPTLETS) {
			String category = s.getCategory() == null ? "" : s.getCategory();
			ScriptletTreeJson node = categories.get(category);
			if (node == null) {
				node = new ScriptletTreeJson();
				node.setId(category);
				node.setName(category);
				categories.put(category, node);
			}
			ScriptletTreeJson leaf = new ScriptletTreeJson();
			leaf.setId(s.getId());
			leaf.setName(s.getName());
			leaf.setLeaf(true);
			node.getChildren().add(leaf);
		}
		return new ArrayList<>(categories.values());
	}

	/**
	 * The fragments with these ids, in the order of the ids.
	 */
	public List<ScriptletInfoJson> getCodeEditorFragment(String[] ids) {
		List<ScriptletInfoJson> result = new ArrayList<>();
		if (ids == null) {
			return result;
		}
		for (String id : ids) {
			for (ScriptletInfoJson s : SCRIPTLETS) {
				if (s.getId() != null && s.getId().equals(id)) {
					result.add(s);
					break;
				}
			}
		}
		return result;
	}
}
