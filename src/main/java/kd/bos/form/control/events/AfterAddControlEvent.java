package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised by the form designer after the client added a control; carries what the client sent about it.
 */
@SdkPublic
public class AfterAddControlEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> params;

	public AfterAddControlEvent(Object source, Map<String, Object> params) {
		super(source);
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
