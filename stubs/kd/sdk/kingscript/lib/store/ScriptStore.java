// Stand-in for the KingScript SDK (outside script engine): where the engine loads scripts from.
package kd.sdk.kingscript.lib.store;

import java.util.List;
import java.util.Map;

import kd.sdk.kingscript.lib.ScriptInfo;

/**
 * Where the engine finds scripts by path.
 */
public interface ScriptStore {

	/**
	 * The index of the first of the paths that the store holds, or -1.
	 */
	int exists(String... paths);

	/**
	 * The script at the path, or null.
	 */
	ScriptInfo load(String path);

	/**
	 * The script paths of each module type among the modules.
	 */
	Map<String, List<String>> listModuleTypes(String... modules);
}
