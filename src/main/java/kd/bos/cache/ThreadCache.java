package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Values remembered for the current thread (one request), so repeated reads inside it are
 * computed once. {@link #clear()} forgets them at the end of the request.
 */
public final class ThreadCache {

	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	private ThreadCache() {
	}

	/**
	 * The value remembered under the key; computed with the supplier and remembered when absent.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Supplier<T> supplier) {
		Map<String, Object> values = VALUES.get();
		if (values.containsKey(key)) {
			return (T) values.get(key);
		}
		T value = supplier.get();
		values.put(key, value);
		return value;
	}

	public static void put(String key, Object value) {
		VALUES.get().put(key, value);
	}

	/**
	 * Forgets every value of the current thread.
	 */
	public static void clear() {
		VALUES.remove();
	}
}
