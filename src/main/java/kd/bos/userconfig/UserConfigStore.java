package kd.bos.userconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.entity.userconfig.UserConfig;

/**
 * The user settings of this process, by user and key. Every record gets an id when first
 * saved. Reads hand out copies, so a caller's changes count only once written back.
 */
final class UserConfigStore {

	private static final Map<String, UserConfig> CONFIGS = new ConcurrentHashMap<>();
	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

	private UserConfigStore() {
	}

	static UserConfig find(String key, long userId) {
		UserConfig stored = CONFIGS.get(storeKey(key, userId));
		return stored == null ? null : copy(stored);
	}

	static void save(UserConfig config) {
		String storeKey = storeKey(config.getKey(), config.getUserId());
		UserConfig stored = CONFIGS.get(storeKey);
		UserConfig record = copy(config);
		if (stored != null) {
			record.setId(stored.getId());
		} else if (record.getId() == null) {
			record.setId(IDS.incrementAndGet());
		}
		CONFIGS.put(storeKey, record);
		config.setId(record.getId());
	}

	static void delete(String key, long userId) {
		CONFIGS.remove(storeKey(key, userId));
	}

	private static UserConfig copy(UserConfig config) {
		UserConfig c = new UserConfig();
		c.setId(config.getId());
		c.setKey(config.getKey());
		c.setUserId(config.getUserId());
		c.setSetting(config.getSetting());
		return c;
	}

	private static String storeKey(String key, long userId) {
		return userId + "|" + key;
	}
}
