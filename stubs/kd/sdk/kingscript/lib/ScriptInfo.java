// Stand-in for the KingScript SDK (outside script engine): a loaded script.
package kd.sdk.kingscript.lib;

/**
 * A script as a store hands it out: its text, its version and the ISV that owns it.
 */
public class ScriptInfo {

	private final String script;
	private final String version;
	private final String isv;

	public ScriptInfo(String script, String version, String isv) {
		this.script = script;
		this.version = version;
		this.isv = isv;
	}

	public String getScript() {
		return script;
	}

	public String getVersion() {
		return version;
	}

	public String getIsv() {
		return isv;
	}
}
