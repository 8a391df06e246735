package kd.bos.entity;

/**
 * Kind of page loading mask: a plain one or one with a progress value.
 */
public enum LoadingType {

	Default("default"),

	Progress("progress");

	private final String type;

	LoadingType(String type) {
		this.type = type;
	}

	/**
	 * The type name sent to the client.
	 */
	public String getType() {
		return type;
	}
}
