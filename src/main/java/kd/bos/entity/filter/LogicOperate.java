package kd.bos.entity.filter;

/**
 * How a filter row joins the rows before it.
 */
public enum LogicOperate {
	AND,
	OR;

	/**
	 * Reads the row logic as stored in filter rows: "1" or "or" (any case) is OR, anything else
	 * is AND.
	 */
	public static LogicOperate fromRowValue(Object value) {
		if (value == null) {
			return AND;
		}
		String text = value.toString().trim();
		return "1".equals(text) || "or".equalsIgnoreCase(text) ? OR : AND;
	}
}
