package kd.bos.form.builder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one call of a client control method: the method name and the properties of its
 * argument.
 */
public abstract class ActionBuilder {
	private final Map<String, Object> properties = new HashMap<>();

	/**
	 * The client method the action calls.
	 */
	public abstract String getMethodName();

	/**
	 * Sets a property of the action's argument.
	 */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * The argument of the call.
	 */
	public Map<String, Object> build() {
		return properties;
	}
}
