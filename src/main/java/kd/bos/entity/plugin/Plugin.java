package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A plugin registered on a form or entity: the class (or script) name, its kind (0 Java class,
 * 1 script, 4 KingScript), whether it is enabled, its row in the plugin list, and for script
 * plugins the script record id and the form it comes from.
 */
public class Plugin {

	private String className;

	private String description;

	private int type;

	private boolean enabled = true;

	private int rowKey;

	private boolean dynamicPlugin;

	private String fpk;

	private String sourceNumber;

	private List<String> events = new ArrayList<>();

	/**
	 * Whether KingScript (type 4) plugins run; off when the system property
	 * {@code kingscript.enable} is "false".
	 */
	public static boolean enableRunKingScript() {
		return !"false".equalsIgnoreCase(System.getProperty("kingscript.enable", "true").trim());
	}

	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 0 a Java class, 1 a script plugin, 4 a KingScript plugin.
	 */
	@SimplePropertyAttribute
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute
	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

	/**
	 * Whether the plugin was added at run time rather than in the form metadata.
	 */
	public boolean isDynamicPlugin() {
		return dynamicPlugin;
	}

	public void setDynamicPlugin(boolean dynamicPlugin) {
		this.dynamicPlugin = dynamicPlugin;
	}

	/**
	 * Id of the script record of a script plugin.
	 */
	@SimplePropertyAttribute
	public String getFpk() {
		return fpk;
	}

	public void setFpk(String fpk) {
		this.fpk = fpk;
	}

	/**
	 * Number of the form the plugin was registered on (for inherited forms, the ancestor).
	 */
	@SimplePropertyAttribute
	public String getSourceNumber() {
		return sourceNumber;
	}

	public void setSourceNumber(String sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	/**
	 * The events the plugin handles; empty for all.
	 */
	public List<String> getEvents() {
		return events;
	}

	public void setEvents(List<String> events) {
		this.events = events == null ? new ArrayList<>() : events;
	}

	/**
	 * Two plugins are equal when they have the same class name, type and script record.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Plugin other = (Plugin) obj;
		return type == other.type && Objects.equals(className, other.className) && Objects.equals(fpk, other.fpk);
	}

	@Override
	public int hashCode() {
		return Objects.hash(className, type, fpk);
	}
}
