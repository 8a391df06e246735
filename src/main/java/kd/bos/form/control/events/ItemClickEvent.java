package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * A click on an item of a control (a toolbar item, a menu item, a row operation), with the item key, the operation bound to it and optional parameters.
 */
@SdkPublic
public class ItemClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String itemKey;

	private String operationKey;

	public ItemClickEvent(Object source, String itemKey, String operationKey) {
		super(source);
		this.itemKey = itemKey;
		this.operationKey = operationKey;
	}

	public String getItemKey() {
		return itemKey;
	}

	public String getOperationKey() {
		return operationKey;
	}

	private Map<String, Object> paramsMap = new HashMap<>();

	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(Map<String, Object> paramsMap) {
		this.paramsMap = paramsMap;
	}
}
