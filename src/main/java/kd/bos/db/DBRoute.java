package kd.bos.db;

/**
 * Names the database a statement runs on (metadata, base data, ...). All routes share the one
 * configured database here.
 */
public class DBRoute {

	public static final DBRoute meta = new DBRoute("meta");

	public static final DBRoute base = new DBRoute("sys");

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	@Override
	public String toString() {
		return routeKey;
	}
}
