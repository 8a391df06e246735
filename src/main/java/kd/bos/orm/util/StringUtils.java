/*
 * Treats a null string the same as one of length zero.
 */
package kd.bos.orm.util;

/**
 * Null-safe text tests.
 */
public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
