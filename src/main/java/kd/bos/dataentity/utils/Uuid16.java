/*
 * Makes 16-character ids from three parts, all written with the 62-character table: the current
 * millisecond in the first eight characters, a shared counter in the next four and four random
 * characters at the end. Ids are compared by their text.
 */
package kd.bos.dataentity.utils;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids of 16 characters: time, a counter and random bits in base 62. {@link #toString()} gives
 * the id text.
 */
public class Uuid16 {

	private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
			.toCharArray();

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final AtomicInteger COUNTER = new AtomicInteger(RANDOM.nextInt());

	private final String value;

	private Uuid16(String value) {
		this.value = value;
	}

	/**
	 * A new id.
	 */
	public static Uuid16 create() {
		char[] chars = new char[16];
		long time = System.currentTimeMillis();
		// Most significant digit first; the table is in ASCII order, so ids of different
		// milliseconds sort by time as text.
		for (int i = 7; i >= 0; i--) {
			chars[i] = CHARS[(int) (time % 62)];
			time /= 62;
		}
		// Masking to 24 bits keeps the value non-negative, up to 16,777,215; four base-62 digits
		// hold up to 14,776,335, so only the value mod 14,776,336 is written.
		long counter = COUNTER.incrementAndGet() & 0xFFFFFFL;
		for (int i = 11; i >= 8; i--) {
			chars[i] = CHARS[(int) (counter % 62)];
			counter /= 62;
		}
		for (int i = 12; i < 16; i++) {
			chars[i] = CHARS[RANDOM.nextInt(62)];
		}
		return new Uuid16(new String(chars));
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Uuid16 && ((Uuid16) obj).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
