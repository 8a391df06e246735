package kd.bos.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache in the memory of this process. Entries expire after the configured timeout, counted
 * from the write (time to live) or from the last read (time to idle), and the least recently
 * used entries go first once the item bound is reached.
 */
public class LocalMemoryCache {

	private final String region;
	private final String type;
	private final long timeoutMillis;
	private final boolean timeToLive;
	private final int maxItemSize;
	private final EhcacheStoreType storeType;
	private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);

	LocalMemoryCache(String region, String type, CacheConfigInfo info, EhcacheStoreType storeType) {
		this.region = region;
		this.type = type;
		this.timeoutMillis = info == null || info.getTimeout() <= 0 ? 0L : info.getTimeout() * 1000L;
		this.timeToLive = info != null && info.isTimeToLive();
		this.maxItemSize = info == null ? 0 : info.getMaxItemSize();
		this.storeType = storeType == null ? EhcacheStoreType.Memory : storeType;
	}

	/**
	 * The value under the key, or null when there is none or it has expired.
	 */
	public synchronized Object get(String key) {
		Entry e = entries.get(key);
		if (e == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (e.isExpired(now)) {
			entries.remove(key);
			return null;
		}
		if (!timeToLive) {
			e.touch(now);
		}
		return e.value;
	}

	public synchronized void put(String key, Object value) {
		if (value == null) {
			entries.remove(key);
			return;
		}
		entries.put(key, new Entry(value, System.currentTimeMillis()));
		evict();
	}

	public synchronized void remove(String key) {
		entries.remove(key);
	}

	public synchronized void remove(String[] keys) {
		if (keys == null) {
			return;
		}
		for (String key : keys) {
			entries.remove(key);
		}
	}

	private void evict() {
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue().isExpired(now)) {
				it.remove();
			}
		}
		if (maxItemSize > 0) {
			it = entries.entrySet().iterator();
			while (entries.size() > maxItemSize && it.hasNext()) {
				it.next();
				it.remove();
			}
		}
	}

	private final class Entry {
		private final Object value;
		private long stamp;

		Entry(Object value, long stamp) {
			this.value = value;
			this.stamp = stamp;
		}

		void touch(long now) {
			stamp = now;
		}

		boolean isExpired(long now) {
			return timeoutMillis > 0 && now - stamp >= timeoutMillis;
		}
	}
}
