package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe text helpers. The blank and empty tests take any object and test its text.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null or a value whose text is empty.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().isEmpty();
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	/**
	 * True for null or a value whose text holds only whitespace.
	 */
	public static boolean isBlank(Object value) {
		if (value == null) {
			return true;
		}
		String text = value.toString();
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * True when both are non-null and text contains part.
	 */
	public static boolean contains(String text, String part) {
		return text != null && part != null && text.contains(part);
	}

	/**
	 * Splits at each occurrence of the literal separator; empty pieces are dropped. Null gives
	 * null.
	 */
	public static String[] split(String text, String separator) {
		if (text == null) {
			return null;
		}
		if (separator == null || separator.isEmpty()) {
			return text.isEmpty() ? new String[0] : new String[] { text };
		}
		List<String> pieces = new ArrayList<>();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) >= 0) {
			if (index > start) {
				pieces.add(text.substring(start, index));
			}
			start = index + separator.length();
		}
		if (start < text.length()) {
			pieces.add(text.substring(start));
		}
		return pieces.toArray(new String[0]);
	}

	/**
	 * Joins the texts of the items with the separator; null items give "". Null gives null.
	 */
	public static String join(Object[] items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0 && separator != null) {
				sb.append(separator);
			}
			if (items[i] != null) {
				sb.append(items[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * The text without any whitespace characters. Null gives null.
	 */
	public static String deleteWhitespace(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
