package kd.bos.form;

/**
 * Which rows the total row of an entry grid sums: the rows of the current page, all rows, or
 * the selected rows.
 */
public enum TotalType {
	Page("page"),
	All("all"),
	Selected("selected");

	private final String value;

	TotalType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The total type whose value or name equals the text (ignoring case), or null.
	 */
	public static TotalType createTotalType(String text) {
		if (text == null) {
			return null;
		}
		for (TotalType type : values()) {
			if (type.value.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
				return type;
			}
		}
		return null;
	}
}
