package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds an SQL text together with its positional parameters.
 */
public class SqlBuilder {

	private final StringBuilder sql = new StringBuilder();

	private final List<Object> params = new ArrayList<>();

	/**
	 * Appends SQL text with the values of its "?" placeholders.
	 */
	public SqlBuilder append(String text, Object... values) {
		sql.append(text);
		if (values != null) {
			Collections.addAll(params, values);
		}
		return this;
	}

	/**
	 * Appends "column in (?,?,...)" with one parameter per value; with no values the condition is
	 * "column in (null)", which matches nothing.
	 */
	public SqlBuilder appendIn(String column, Object[] values) {
		sql.append(' ').append(column).append(" in (");
		if (values == null || values.length == 0) {
			sql.append("null");
		} else {
			for (int i = 0; i < values.length; i++) {
				sql.append(i == 0 ? "?" : ",?");
				params.add(values[i]);
			}
		}
		sql.append(')');
		return this;
	}

	public String getSQL() {
		return sql.toString();
	}

	public Object[] getParams() {
		return params.toArray();
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
