package kd.bos.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders lists of keys.
 */
public final class SortUtil {

	private SortUtil() {
	}

	/**
	 * Merges two orders of keys. The result keeps the keys of {@code keys} in their order; every
	 * key of {@code refKeys} that {@code keys} lacks is placed right after the key it follows in
	 * {@code refKeys} (at the front when it follows none that is placed already).
	 * For example keys [b, a] and refKeys [a, c, b] give [b, a, c].
	 */
	public static List<String> sortListByKeys(List<String> keys, List<String> refKeys) {
		List<String> result = new ArrayList<>();
		if (keys != null) {
			for (String key : keys) {
				if (!result.contains(key)) {
					result.add(key);
				}
			}
		}
		if (refKeys == null) {
			return result;
		}
		String previous = null;
		for (String key : refKeys) {
			if (!result.contains(key)) {
				int index = previous == null ? 0 : result.indexOf(previous) + 1;
				result.add(index, key);
			}
			previous = key;
		}
		return result;
	}
}
