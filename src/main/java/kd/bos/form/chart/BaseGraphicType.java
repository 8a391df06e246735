package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * A graphic element drawn on a chart (text, image, shape): its type and options.
 */
@SdkPublic
public class BaseGraphicType {

	private String type;

	private final Map<String, Object> propValues = new LinkedHashMap<>();

	/**
	 * Sets any further option of this element by its client name; a null value removes it.
	 */
	public void setPropValue(String prop, Object value) {
		if (value == null) {
			propValues.remove(prop);
		} else {
			propValues.put(prop, value);
		}
	}

	/**
	 * The client type of the element (text, image, rect, ...).
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", type);
		map.putAll(propValues);
		return map;
	}
}
