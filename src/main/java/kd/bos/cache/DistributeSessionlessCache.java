package kd.bos.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A cache shared by all sessions, of string values with a time to live. Values are kept either
 * directly under a key or grouped under a type (a hash of keys) so that a whole group can be
 * read or dropped at once. This process holds the store in memory.
 */
public class DistributeSessionlessCache {

	private final String region;
	private final DistributeCacheHAPolicy policy;
	private final Map<String, Item> plain = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Item>> typed = new ConcurrentHashMap<>();

	DistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		this.region = region;
		this.policy = policy;
	}

	/**
	 * The value under the key, or null when absent or expired.
	 */
	public String get(String key) {
		Item item = plain.get(key);
		if (item == null) {
			return null;
		}
		if (item.isExpired()) {
			plain.remove(key, item);
			return null;
		}
		return item.value;
	}

	public void put(String key, String value, int timeout, TimeUnit unit) {
		if (value == null) {
			plain.remove(key);
			return;
		}
		plain.put(key, new Item(value, expireAt(timeout, unit)));
	}

	/**
	 * The value under the key of the type, or null when absent or expired.
	 */
	public String get(String type, String key) {
		Map<String, Item> group = typed.get(type);
		if (group == null) {
			return null;
		}
		Item item = group.get(key);
		if (item == null) {
			return null;
		}
		if (item.isExpired()) {
			group.remove(key, item);
			return null;
		}
		return item.value;
	}

	public void put(String type, String key, String value, int timeout, TimeUnit unit) {
		Map<String, Item> group = typed.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
		if (value == null) {
			group.remove(key);
			return;
		}
		group.put(key, new Item(value, expireAt(timeout, unit)));
	}

	/**
	 * Every live key and value of the type; empty when the type holds none.
	 */
	public Map<String, String> getAll(String type) {
		Map<String, String> result = new HashMap<>();
		Map<String, Item> group = typed.get(type);
		if (group == null) {
			return result;
		}
		Iterator<Map.Entry<String, Item>> it = group.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Item> e = it.next();
			if (e.getValue().isExpired()) {
				it.remove();
			} else {
				result.put(e.getKey(), e.getValue().value);
			}
		}
		return result;
	}

	/**
	 * Drops the whole type, or the plain key of that name.
	 */
	public void remove(String type) {
		typed.remove(type);
		plain.remove(type);
	}

	public void remove(String type, String[] keys) {
		Map<String, Item> group = typed.get(type);
		if (group == null || keys == null) {
			return;
		}
		for (String key : keys) {
			group.remove(key);
		}
	}

	private static long expireAt(int timeout, TimeUnit unit) {
		if (timeout <= 0) {
			return Long.MAX_VALUE;
		}
		return System.currentTimeMillis() + (unit == null ? TimeUnit.SECONDS : unit).toMillis(timeout);
	}

	private static final class Item {
		private final String value;
		private final long expireAt;

		Item(String value, long expireAt) {
			this.value = value;
			this.expireAt = expireAt;
		}

		boolean isExpired() {
			return System.currentTimeMillis() >= expireAt;
		}
	}
}
