package kd.bos.script;

import kd.bos.form.plugin.KingScriptStore;
import kd.sdk.kingscript.engine.KingScriptEngine;

/**
 * Hands out KingScript engines set up for this project: they load scripts from the project's
 * script store ({@link KingScriptStore}, table t_meta_pluginscript).
 */
public final class ProjectInitializerManager {

	private ProjectInitializerManager() {
	}

	/**
	 * An engine for one use; close it when done.
	 *
	 * @param autoDebug whether the engine attaches the debugger to the scripts it runs
	 */
	public static KingScriptEngine getEngine(boolean autoDebug) {
		return new KingScriptEngine(new KingScriptStore(), autoDebug);
	}

	/**
	 * An engine for running the script at the path, with the debugger attached when the system
	 * property {@code kingscript.autodebug} is true.
	 */
	public static KingScriptEngine getEngineAutoDebug(String scriptPath) {
		return getEngine(Boolean.getBoolean("kingscript.autodebug"));
	}
}
