package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the result of a query into a value.
 */
public interface ResultSetHandler<T> {

	T handle(ResultSet rs) throws SQLException;
}
