package kd.bos.dataentity.utils;

import java.util.UUID;

/**
 * Short random ids of 8 characters (letters and digits).
 */
public class Uuid8 {

	private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private Uuid8() {
	}

	/**
	 * A new id of 8 characters: each character encodes 16 bits of a random UUID.
	 */
	public static String generateShortUuid() {
		String hex = UUID.randomUUID().toString().replace("-", "");
		StringBuilder sb = new StringBuilder(8);
		for (int i = 0; i < 8; i++) {
			int value = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
			sb.append(CHARS[value % CHARS.length]);
		}
		return sb.toString();
	}
}
