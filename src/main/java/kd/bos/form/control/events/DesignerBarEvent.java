package kd.bos.form.control.events;

import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * An action on the bar of a designer (process or data-model designer): the action, the bar item and its parameters.
 */
@SdkPublic
public class DesignerBarEvent {

	private DesignerBarAction actionId;

	private String barItemKey;

	private Map<String, Object> param;

	public DesignerBarAction getActionId() {
		return actionId;
	}

	public void setActionId(DesignerBarAction actionId) {
		this.actionId = actionId;
	}

	public String getBarItemKey() {
		return barItemKey;
	}

	public void setBarItemKey(String barItemKey) {
		this.barItemKey = barItemKey;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}
}
