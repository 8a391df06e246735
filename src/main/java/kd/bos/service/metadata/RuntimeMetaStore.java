package kd.bos.service.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store of runtime metadata copies of this process, by form, meta type and key. The
 * metadata service reads it; the services that build runtime copies write and clear it.
 */
public final class RuntimeMetaStore {

	private static final Map<String, String> STORE = new ConcurrentHashMap<>();

	private RuntimeMetaStore() {
	}

	public static String get(String formNumber, String metaType, String key) {
		return STORE.get(key(formNumber, metaType, key));
	}

	public static void put(String formNumber, String metaType, String key, String value) {
		if (value == null) {
			STORE.remove(key(formNumber, metaType, key));
		} else {
			STORE.put(key(formNumber, metaType, key), value);
		}
	}

	public static void remove(String formNumber, String metaType, String key) {
		STORE.remove(key(formNumber, metaType, key));
	}

	private static String key(String formNumber, String metaType, String key) {
		return String.valueOf(formNumber).toLowerCase() + "|" + metaType + "|" + key;
	}
}
