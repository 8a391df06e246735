package kd.bos.cache;

/**
 * Attributes shared across sessions, such as the share flags of shared form links, kept by
 * type and key in the sessionless shared cache.
 */
public final class CacheData {

	private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("bos_cachedata", new DistributeCacheHAPolicy(true, true));

	private CacheData() {
	}

	/**
	 * The attribute of the type under the key, or null.
	 */
	public static String getAttribute(String type, String key) {
		return CACHE.get(type, key);
	}
}
