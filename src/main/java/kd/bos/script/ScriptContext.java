package kd.bos.script;

/**
 * The global scope of a script executor: global variables by name, and loading of modules.
 */
public interface ScriptContext {

	/**
	 * The global variable of that name (a Java object, or the engine's mirror of a script
	 * object), or null.
	 */
	Object get(String name);

	/**
	 * Runs the script resource at the class path location once. A ".conf" resource lists further
	 * resources to require, one per line ('#' starts a comment). A missing resource loads nothing.
	 */
	void require(String path);
}
