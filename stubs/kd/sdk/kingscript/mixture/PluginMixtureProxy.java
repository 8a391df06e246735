// Stand-in for the KingScript SDK (outside script engine): describes a script plugin to mix in.
package kd.sdk.kingscript.mixture;

import java.util.function.Function;

/**
 * A plugin written as a script: the script path (the plugin's class name) and how to get an
 * engine for that path.
 */
public class PluginMixtureProxy {

	private final String className;
	private final Function<String, ?> engineProvider;

	public PluginMixtureProxy(String className, Function<String, ?> engineProvider) {
		this.className = className;
		this.engineProvider = engineProvider;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * An engine for the script path.
	 */
	public Object createEngine() {
		return engineProvider.apply(className);
	}
}
