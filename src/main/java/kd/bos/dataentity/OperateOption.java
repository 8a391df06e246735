package kd.bos.dataentity;

import java.util.HashMap;

/**
 * Named option values of an operation run (text by name). It is a plain map, so it survives a
 * JSON round trip.
 */
public class OperateOption extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * The value of the variable, or the default when it is not set.
	 */
	public String getVariableValue(String name, String defaultValue) {
		String value = get(name);
		return value == null ? defaultValue : value;
	}
}
