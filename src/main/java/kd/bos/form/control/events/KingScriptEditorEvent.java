package kd.bos.form.control.events;

import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * An action of the script code editor: its key and parameters.
 */
@SdkPublic
public class KingScriptEditorEvent {

	private String key;

	private Map<String, Object> param;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}
}
