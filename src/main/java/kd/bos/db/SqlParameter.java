package kd.bos.db;

/**
 * A parameter of an SQL statement run through {@link DB}: a name (for reading only), the JDBC
 * type and the value. Parameters bind by position.
 */
public class SqlParameter extends kd.bos.dataentity.SqlParameter {

	public SqlParameter(String name, int dbType, Object value) {
		super(name, dbType, value);
	}
}
