package kd.bos.cache;

import java.util.concurrent.TimeUnit;

/**
 * Attributes shared across sessions, such as the share flags of shared form links, kept by
 * type and key in the sessionless shared cache.
 */
public final class CacheData {

	private static final int DEFAULT_TIMEOUT_HOURS = 24;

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

	/**
	 * Stores an attribute for a day.
	 */
	public static void setAttribute(String type, String key, String value) {
		CACHE.put(type, key, value, DEFAULT_TIMEOUT_HOURS, TimeUnit.HOURS);
	}
}
