package kd.bos.form.operate.webapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the operations a form offers through its web API. It is configured from the
 * operation metadata (its number, name and parameters) and run with the request's data.
 */
public abstract class AbstractOperateWebApi {
	private String number;
	private String name;
	private final Map<String, Object> parameter = new HashMap<>();

	/**
	 * Reads "number", "name" and the "parameter" map of the operation metadata.
	 */
	@SuppressWarnings("unchecked")
	public void initialize(Map<String, Object> opMeta) {
		this.number = (String) opMeta.get("number");
		Object opName = opMeta.get("name");
		this.name = opName == null ? null : opName.toString();
		Object opParameter = opMeta.get("parameter");
		if (opParameter instanceof Map) {
			parameter.putAll((Map<String, Object>) opParameter);
		}
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getParameter() {
		return parameter;
	}

	/**
	 * Runs the operation for the entity with the request's data and returns the response data.
	 */
	public abstract Map<String, Object> execute(String entityId, Map<String, Object> data);
}
