package kd.bos.entity;

/**
 * Kinds of runtime metadata kept per form; the value is the segment used in cache keys and in
 * the runtime metadata store.
 */
public enum RuntimeMetaType {

	Config("config"),

	Form("form"),

	Rule("rule"),

	List("list"),

	MobList("moblist"),

	DecimalFields("decimalfields"),

	DateTimeFields("datetimefields"),

	DynPlugin("dynplugin");

	private final String value;

	RuntimeMetaType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
