package kd.bos.decode;

import java.util.Map;

import kd.bos.form.control.Control;

/**
 * Undoes a transport encoding that the client applies to posted values.
 */
public interface DecodeHandler {

	/**
	 * The plain text of an encoded value.
	 */
	String decode(String value);

	/**
	 * Decodes the posted content of the control in place: every map in it that carries its
	 * encoded content under "kdEncodingKey" gets that content (a JSON object) instead.
	 */
	void decode(Map<String, Object> content, Control control);
}
