package kd.bos.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The text encoding the client uses for editor content it posts: UTF-8 text in Base64.
 */
public final class KDEncodeUtil {

	private KDEncodeUtil() {
	}

	/**
	 * Decodes client-encoded text. Null and blank text stay as they are; text that is not padded
	 * Base64 (length a multiple of four), or whose decoded bytes are not UTF-8, is taken as already plain.
	 */
	public static String kdDecoding(String content) {
		String encoded = content == null ? "" : content.trim();
		if (encoded.isEmpty() || encoded.length() % 4 != 0) {
			return content;
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(Base64.getDecoder().decode(encoded))).toString();
		} catch (IllegalArgumentException | CharacterCodingException e) {
			return content;
		}
	}
}
