package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the caches of this process: local memory caches per region and type, and the
 * sessionless shared caches per region. The same name always gives the same cache.
 */
public class CacheFactory {

	private static final CacheFactory COMMON = new CacheFactory();

	private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();
	private final Map<String, DistributeSessionlessCache> sessionlessCaches = new ConcurrentHashMap<>();

	protected CacheFactory() {
	}

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	/**
	 * The memory cache of the region and type, created with the given settings on first use.
	 */
	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
		return $getOrCreateLocalMemoryCache(region, type, info, EhcacheStoreType.Memory);
	}

	/**
	 * The cache of the region and type with the given store, created on first use.
	 */
	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info,
			EhcacheStoreType storeType) {
		String name = storeType + ":" + region + "." + type;
		return localCaches.computeIfAbsent(name, n -> new LocalMemoryCache(region, type, info, storeType));
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		return sessionlessCaches.computeIfAbsent(region, r -> new DistributeSessionlessCache(r, policy));
	}
}
