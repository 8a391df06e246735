package kd.bos.list.query;

/**
 * Chooses how lists query their data. With the system property "list.query.sqlquery" set to
 * true, lists query through plain SQL instead of the entity query.
 */
public class QueryFactory {
	private static final String SQL_QUERY_PROPERTY = "list.query.sqlquery";

	private QueryFactory() {
	}

	/**
	 * Whether lists use the SQL query.
	 */
	public static boolean isSqlQuery() {
		return Boolean.getBoolean(SQL_QUERY_PROPERTY);
	}
}
