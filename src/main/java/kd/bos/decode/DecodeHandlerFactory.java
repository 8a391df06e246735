package kd.bos.decode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

/**
 * Hands out the decoder of a transport encoding named by a form config: "base64" (UTF-8 text in
 * Base64); any other name, or none, means values travel plain.
 */
public final class DecodeHandlerFactory {

	private static final String ENCODED_KEY = "kdEncodingKey";

	private static final DecodeHandler BASE64 = new MapDecoder() {
		@Override
		public String decode(String value) {
			if (value == null || value.isEmpty()) {
				return value;
			}
			return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
		}
	};

	private static final DecodeHandler PLAIN = new MapDecoder() {
		@Override
		public String decode(String value) {
			return value;
		}
	};

	private DecodeHandlerFactory() {
	}

	public static DecodeHandler getDecodeHandler(String type) {
		if (type != null && "base64".equalsIgnoreCase(type.trim())) {
			return BASE64;
		}
		return PLAIN;
	}

	/**
	 * The in-place decoding of posted content, built on the text decoding.
	 */
	private abstract static class MapDecoder implements DecodeHandler {

		@Override
		public void decode(Map<String, Object> content, Control control) {
			decodeNode(content);
		}

		@SuppressWarnings("unchecked")
		private void decodeNode(Object node) {
			if (node instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) node;
				Object encoded = map.get(ENCODED_KEY);
				if (encoded instanceof String) {
					Map<String, Object> plain = JSON.parseObject(decode((String) encoded));
					map.remove(ENCODED_KEY);
					if (plain != null) {
						map.putAll(plain);
					}
				}
				for (Object value : new ArrayList<>(map.values())) {
					decodeNode(value);
				}
			} else if (node instanceof List) {
				for (Object value : (List<Object>) node) {
					decodeNode(value);
				}
			}
		}
	}
}
