package kd.bos.form;

import java.util.EventObject;
import java.util.Map;

/**
 * Sent to a {@link SignCallbackLisenter} when an electronic signature finishes: the control
 * that asked for it and what the signing service returned.
 */
public class SignCallbackEvent extends EventObject {
	private static final long serialVersionUID = 5395316870937021493L;

	private final Map<String, Object> result;

	public SignCallbackEvent(Object source, Map<String, Object> result) {
		super(source);
		this.result = result;
	}

	public Map<String, Object> getResult() {
		return result;
	}
}
