package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * A data series of a chart: its name, labels and further options (data, styles ...). A plain Series is a custom series.
 */
@SdkPublic
public class Series {

	private String name;

	private Label label;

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

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	/**
	 * The client type of the series; a custom series has none until it is set as an option.
	 */
	protected String getType() {
		return null;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("name", name);
		if (getType() != null) {
			map.put("type", getType());
		}
		if (label != null) {
			map.put("label", label.toMap());
		}
		map.putAll(propValues);
		return map;
	}
}
