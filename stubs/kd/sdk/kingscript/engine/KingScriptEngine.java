// Stand-in for the KingScript SDK (outside script engine): an engine that runs scripts of a
// ScriptStore with the JSR-223 JavaScript engine on the class path.
package kd.sdk.kingscript.engine;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import kd.sdk.kingscript.exception.EnginePoolNotReadyException;
import kd.sdk.kingscript.exception.ScriptException;
import kd.sdk.kingscript.lib.ScriptInfo;
import kd.sdk.kingscript.lib.store.ScriptStore;

/**
 * A KingScript engine taken for one use (close gives it back). It loads scripts from its store
 * and runs each in its own JavaScript scope.
 */
public class KingScriptEngine implements AutoCloseable {

	private final ScriptStore store;
	private final boolean autoDebug;
	private boolean closed;

	/**
	 * @throws EnginePoolNotReadyException when no JavaScript engine is available
	 */
	public KingScriptEngine(ScriptStore store, boolean autoDebug) {
		if (newScope() == null) {
			throw new EnginePoolNotReadyException("No JavaScript engine is available.");
		}
		this.store = store;
		this.autoDebug = autoDebug;
	}

	public boolean isAutoDebug() {
		return autoDebug;
	}

	/**
	 * The script paths of each module type among the modules, as the store lists them.
	 */
	public Map<String, List<String>> listModuleTypes(String... modules) {
		checkOpen();
		Map<String, List<String>> result = store.listModuleTypes(modules);
		return result == null ? Collections.<String, List<String>>emptyMap() : result;
	}

	/**
	 * Runs the script at the path in a new scope and answers the scope (its global functions
	 * and variables); null when the store has no such script.
	 *
	 * @throws ScriptException when the script fails to run
	 */
	public ScriptEngine loadModule(String path) {
		checkOpen();
		ScriptInfo info = store.load(path);
		if (info == null || info.getScript() == null) {
			return null;
		}
		ScriptEngine scope = newScope();
		try {
			scope.put(ScriptEngine.FILENAME, path);
			scope.eval(info.getScript());
		} catch (javax.script.ScriptException e) {
			throw new ScriptException("Script " + path + " failed: " + e.getMessage(), e);
		}
		return scope;
	}

	@Override
	public void close() {
		closed = true;
	}

	private void checkOpen() {
		if (closed) {
			throw new ScriptException("The engine has been closed.");
		}
	}

	private static ScriptEngine newScope() {
		ScriptEngineManager manager = new ScriptEngineManager(KingScriptEngine.class.getClassLoader());
		ScriptEngine engine = manager.getEngineByName("nashorn");
		return engine != null ? engine : manager.getEngineByName("javascript");
	}
}
