package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The list options a user chose for a bill list (page size, merge rows ...), as option name to
 * value.
 */
public class ListUserOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> options = new HashMap<>();

	public ListUserOption() {
	}

	public ListUserOption(Map<String, Object> options) {
		if (options != null) {
			this.options.putAll(options);
		}
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options == null ? new HashMap<>() : options;
	}
}
