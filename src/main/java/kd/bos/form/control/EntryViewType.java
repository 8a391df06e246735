package kd.bos.form.control;

import kd.sdk.annotation.SdkPublic;

/**
 * The ways an entry grid can show its rows.
 */
@SdkPublic
public enum EntryViewType {

	/**
	 * Rows in a grid.
	 */
	GridView("0"),

	/**
	 * Each row's fields laid out one below the other.
	 */
	TiledView("1");

	private final String value;

	EntryViewType(String value) {
		this.value = value;
	}

	/**
	 * The value the client uses for this view type.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * The view type of a client value, or null for an unknown one.
	 */
	public static EntryViewType fromValue(String value) {
		for (EntryViewType type : values()) {
			if (type.value.equals(value) || type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}
}
