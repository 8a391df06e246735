package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/**
 * Which controls of a form are bound to each field: lower-case field key to the keys of the
 * controls that show it. It is kept in the form metadata as a pseudo control with the key
 * "_bindermap_".
 */
public class BinderMap extends Control {

	private Map<String, List<String>> map = new HashMap<>();

	public Map<String, List<String>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<String>> map) {
		this.map = map;
	}

	/**
	 * Records that the control shows the field.
	 */
	public void bind(String fieldKey, String controlKey) {
		map.computeIfAbsent(fieldKey.toLowerCase(), k -> new ArrayList<>()).add(controlKey);
	}
}
