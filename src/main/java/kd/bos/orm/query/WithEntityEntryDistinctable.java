package kd.bos.orm.query;

/**
 * Asks a query to return each distinct row once when selecting entry fields would repeat the
 * header values.
 */
public final class WithEntityEntryDistinctable {

	private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

	private WithEntityEntryDistinctable() {
	}

	public static WithEntityEntryDistinctable get() {
		return INSTANCE;
	}
}
