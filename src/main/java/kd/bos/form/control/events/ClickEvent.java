package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * A click on a control, with the parameters the client sent (empty when none).
 */
@SdkPublic
public class ClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> paramsMap;

	public ClickEvent(Object source, Map<String, Object> paramsMap) {
		super(source);
		this.paramsMap = paramsMap;
	}

	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}

	public ClickEvent(Object source) {
		this(source, new HashMap<>());
	}
}
