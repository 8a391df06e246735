/*
 * Holds whether a series shows its value labels; Series places the single "show" entry from toMap
 * under its "label" key.
 */
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * The value labels of a chart series.
 */
@SdkPublic
public class Label {

	private boolean show;

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("show", show);
		return map;
	}
}
