package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

/**
 * Parts of cache keys and cache settings: the account id that separates the caches of data
 * centers, and how long page caches live.
 */
public class CacheKeyUtil {

	private CacheKeyUtil() {
	}

	/**
	 * Id of the account (data center) of the current request.
	 */
	public static String getAcctId() {
		RequestContext rc = RequestContext.get();
		return rc == null ? null : rc.getAccountId();
	}

	/**
	 * Lifetime of page cache entries in seconds, from the system property
	 * {@code pagecache.timeout} (default 3600).
	 */
	public static int getPageCacheKeyTimeout() {
		String value = System.getProperty("pagecache.timeout");
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// falls back to the default below
			}
		}
		return 3600;
	}
}
