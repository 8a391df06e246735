package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * An x or y axis of a chart: its name, type and further options.
 */
@SdkPublic
public class Axis {

	private String name;

	private AxisType type;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AxisType getType() {
		return type;
	}

	public void setType(AxisType type) {
		this.type = type;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("name", name);
		if (type != null) {
			map.put("type", type.name());
		}
		map.putAll(propValues);
		return map;
	}
}
