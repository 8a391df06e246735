package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;

/**
 * Runs SQL over JDBC on the configured database (system property "db.url", by default an H2
 * in-memory database). The database is created on first use from the classpath script
 * /db/schema.sql, followed by /db/data.sql when present. Parameters bind by position; a
 * {@link kd.bos.dataentity.SqlParameter} binds its value with its JDBC type.
 */
public class DB {

	/**
	 * System property holding the JDBC URL.
	 */
	public static final String URL_PROPERTY = "db.url";

	private static final String DEFAULT_URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1";

	private static final Map<String, Connection> KEEPERS = new HashMap<>();

	private DB() {
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, null, handler);
	}

	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		return query(route, sql.getSQL(), sql.getParams(), handler);
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("SQL failed on route " + route + ": " + sql + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Runs the query and returns all its rows as a data set (column names as labelled).
	 */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		return query(route, sql, params, rs -> {
			ResultSetMetaData meta = rs.getMetaData();
			String[] names = new String[meta.getColumnCount()];
			for (int i = 0; i < names.length; i++) {
				names[i] = meta.getColumnLabel(i + 1);
			}
			List<Object[]> rows = new ArrayList<>();
			while (rs.next()) {
				Object[] row = new Object[names.length];
				for (int i = 0; i < names.length; i++) {
					row[i] = rs.getObject(i + 1);
					if (row[i] instanceof java.sql.Clob) {
						row[i] = rs.getString(i + 1);
					}
				}
				rows.add(row);
			}
			return new MemoryDataSet(names, rows);
		});
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			if (param instanceof kd.bos.dataentity.SqlParameter) {
				kd.bos.dataentity.SqlParameter sp = (kd.bos.dataentity.SqlParameter) param;
				Object value = sp.getValue() instanceof Character ? sp.getValue().toString() : sp.getValue();
				if (value == null) {
					ps.setNull(i + 1, sp.getDbType());
				} else if (sp.getDbType() != 0) {
					ps.setObject(i + 1, value, sp.getDbType());
				} else {
					ps.setObject(i + 1, value);
				}
			} else {
				ps.setObject(i + 1, param instanceof Character ? param.toString() : param);
			}
		}
	}

	/**
	 * A new connection to the configured database, created and filled on first use.
	 */
	static Connection getConnection() throws SQLException {
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
		synchronized (KEEPERS) {
			if (!KEEPERS.containsKey(url)) {
				Connection keeper = DriverManager.getConnection(url, "sa", "");
				try (Statement st = keeper.createStatement()) {
					if (DB.class.getResource("/db/schema.sql") != null) {
						st.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql'");
					}
					if (DB.class.getResource("/db/data.sql") != null) {
						st.execute("RUNSCRIPT FROM 'classpath:/db/data.sql'");
					}
				} catch (SQLException | RuntimeException e) {
					try {
						keeper.close();
					} catch (SQLException ce) {
						e.addSuppressed(ce);
					}
					throw e;
				}
				KEEPERS.put(url, keeper);
			}
		}
		return DriverManager.getConnection(url, "sa", "");
	}
}
