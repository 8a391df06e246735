/*
 * Stores a page's string values in one shared distributed cache, grouping them under the page id.
 * All instances share the one static cache handle. Each write carries the page-cache timeout in
 * seconds.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.IPageCache;

/**
 * The string store of one page, kept in the distributed cache under the page id, so that its
 * values outlive one request.
 */
public class PageCache implements IPageCache {

	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("bos_pagecache", new DistributeCacheHAPolicy(true, true));

	private final String pageId;

	public PageCache(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public String get(String key) {
		return cache.get(pageId, key);
	}

	@Override
	public void put(String key, String value) {
		// A null value removes the key instead of being stored.
		if (value == null) {
			remove(key);
		} else {
			cache.put(pageId, key, value, CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
		}
	}

	@Override
	public void put(Map<String, String> values) {
		// Entries go one by one through the single-key put, so null values remove their keys.
		for (Map.Entry<String, String> entry : values.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void remove(String key) {
		cache.remove(pageId, new String[] { key });
	}
}
