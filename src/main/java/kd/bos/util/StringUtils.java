package kd.bos.util;

/**
 * Null-safe string tests.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
