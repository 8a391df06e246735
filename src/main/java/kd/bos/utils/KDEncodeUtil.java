package kd.bos.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The text encoding the client uses for editor content it posts: UTF-8 text in Base64.
 */
public final class KDEncodeUtil {

	private KDEncodeUtil() {
	}

	/**
	 * Decodes client-encoded text. Null and empty text stay as they are; text that is not valid
	 * Base64 is taken as already plain.
	 */
	public static String kdDecoding(String content) {
		if (content == null || content.isEmpty()) {
			return content;
		}
		try {
			return new String(Base64.getDecoder().decode(content.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return content;
		}
	}
}
