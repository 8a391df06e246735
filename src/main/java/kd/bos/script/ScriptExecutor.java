package kd.bos.script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Runs JavaScript through the JSR-223 engine found on the class path ("nashorn", or any
 * "javascript" engine). An executor is prepared with {@link #init(Consumer)}, started with
 * {@link #begin()} (which creates the global scope and runs the initializer), used with the
 * exec methods, and released with {@link #end()}.
 */
public class ScriptExecutor {

	private static final Queue<ScriptExecutor> IDLE = new ConcurrentLinkedQueue<>();

	private Consumer<ScriptContext> initializer;
	private ScriptEngine engine;
	private Context context;

	/**
	 * An idle executor (one that was ended), or a new one. It belongs to the caller until the
	 * caller ends it.
	 */
	public static ScriptExecutor getOrCreate() {
		ScriptExecutor executor = IDLE.poll();
		return executor != null ? executor : new ScriptExecutor();
	}

	/**
	 * Sets what runs on the global scope when the executor begins (loading modules and the like).
	 */
	public void init(Consumer<ScriptContext> initializer) {
		this.initializer = initializer;
	}

	/**
	 * Creates the global scope and runs the initializer on it.
	 */
	public void begin() {
		ScriptEngineManager manager = new ScriptEngineManager(ScriptExecutor.class.getClassLoader());
		ScriptEngine found = manager.getEngineByName("nashorn");
		if (found == null) {
			found = manager.getEngineByName("javascript");
		}
		if (found == null) {
			throw new KDException(BosErrorCode.bOS, "No JavaScript engine is available.");
		}
		this.engine = found;
		this.context = new Context();
		if (initializer != null) {
			initializer.accept(context);
		}
	}

	/**
	 * Runs the script text in the global scope and answers its last value.
	 */
	public Object exec(String script) {
		return eval("<script>", script);
	}

	/**
	 * Runs the scripts in order in the global scope.
	 */
	public void exec(ScriptInfo[] scripts) {
		if (scripts == null) {
			return;
		}
		for (ScriptInfo script : scripts) {
			if (script != null) {
				eval(script.getName(), script.getContent());
			}
		}
	}

	public ScriptContext getContext() {
		checkBegun();
		return context;
	}

	/**
	 * Drops the global scope and the initializer, and makes the executor idle for reuse.
	 */
	public void end() {
		boolean begun = engine != null;
		engine = null;
		context = null;
		initializer = null;
		if (begun) {
			IDLE.offer(this);
		}
	}

	private Object eval(String name, String script) {
		checkBegun();
		if (script == null) {
			return null;
		}
		Object oldName = engine.get(ScriptEngine.FILENAME);
		try {
			engine.put(ScriptEngine.FILENAME, name);
			return engine.eval(script);
		} catch (ScriptException e) {
			throw new KDException(e, BosErrorCode.bOS, "Script " + name + " failed: " + e.getMessage());
		} finally {
			engine.put(ScriptEngine.FILENAME, oldName);
		}
	}

	private void checkBegun() {
		if (engine == null) {
			throw new KDException(BosErrorCode.bOS, "The script executor has not begun.");
		}
	}

	/**
	 * The global scope of this executor.
	 */
	private final class Context implements ScriptContext {

		private final Set<String> required = new HashSet<>();

		@Override
		public Object get(String name) {
			return engine.get(name);
		}

		@Override
		public void require(String path) {
			if (path == null || !required.add(path)) {
				return;
			}
			String text = readResource(path);
			if (text == null) {
				return;
			}
			if (path.endsWith(".conf")) {
				for (String line : text.split("\\r?\\n")) {
					String module = line.trim();
					if (!module.isEmpty() && !module.startsWith("#")) {
						require(module);
					}
				}
			} else {
				eval(path, text);
			}
		}
	}

	private static String readResource(String path) {
		String location = path.startsWith("/") ? path : "/" + path;
		try (InputStream in = ScriptExecutor.class.getResourceAsStream(location)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.bOS, "Cannot read " + path);
		}
	}
}
