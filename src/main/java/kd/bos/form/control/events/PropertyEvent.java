package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * A property of a designer element: the element id and metadata type, the property name and its parameters.
 */
@SdkPublic
public class PropertyEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String itemId;

	private String metaType;

	private String propertyName;

	private Map<String, Object> param;

	public PropertyEvent(Object source, String itemId, String metaType, String propertyName, Map<String, Object> param) {
		super(source);
		this.itemId = itemId;
		this.metaType = metaType;
		this.propertyName = propertyName;
		this.param = param;
	}

	public String getItemId() {
		return itemId;
	}

	public String getMetaType() {
		return metaType;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Map<String, Object> getParam() {
		return param;
	}
}
