package kd.bos.orm.query.dataentity;

import java.sql.ResultSetMetaData;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Runs an SQL query and returns its rows as plain dynamic objects whose properties are the
 * result columns (by label, in order).
 */
public class SingleORM {

	private SingleORM() {
	}

	/**
	 * Runs the query on the route (the base route when null) with positional parameters.
	 */
	public static DynamicObjectCollection query(DBRoute route, String sql, SqlParameter[] params) {
		return DB.query(route == null ? DBRoute.base : route, sql, params, rs -> {
			ResultSetMetaData meta = rs.getMetaData();
			DynamicObjectType type = new DynamicObjectType("plain");
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				type.registerSimpleProperty(meta.getColumnLabel(i), Object.class);
			}
			DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
			while (rs.next()) {
				DynamicObject row = new DynamicObject(type);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.set(i - 1, rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		});
	}
}
