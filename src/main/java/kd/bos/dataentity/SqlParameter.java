package kd.bos.dataentity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A parameter of an SQL statement: an optional name, the JDBC type ({@link java.sql.Types}) and
 * the value. Statements bind parameters by position.
 */
public class SqlParameter {

	private String name;

	private int dbType;

	private Object value;

	public SqlParameter() {
	}

	public SqlParameter(int dbType, Object value) {
		this.dbType = dbType;
		this.value = value;
	}

	public SqlParameter(String name, int dbType, Object value) {
		this.name = name;
		this.dbType = dbType;
		this.value = value;
	}

	@SimplePropertyAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	@SimplePropertyAttribute
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
