package kd.bos.entity.plugin;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A script plugin whose script comes with the plugin (number and text) instead of being read by
 * class name.
 */
public class DynamicScriptPlugin extends Plugin {

	private String scriptNumber;

	private String script;

	public DynamicScriptPlugin() {
		setType(1);
	}

	@SimplePropertyAttribute
	public String getScriptNumber() {
		return scriptNumber;
	}

	public void setScriptNumber(String scriptNumber) {
		this.scriptNumber = scriptNumber;
	}

	@SimplePropertyAttribute
	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && java.util.Objects.equals(scriptNumber, ((DynamicScriptPlugin) obj).scriptNumber);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + (scriptNumber == null ? 0 : scriptNumber.hashCode());
	}
}
