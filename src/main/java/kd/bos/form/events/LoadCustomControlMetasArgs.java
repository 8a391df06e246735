package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * Sent to the plugins while a form's client config is built. Plugins add control metadata
 * patches (maps with the control "id" and the properties to change) and instructions that hide
 * controls; both go to the client under "metas".
 */
public class LoadCustomControlMetasArgs extends EventObject {
	private static final long serialVersionUID = 3117788010717612282L;

	private final Map<String, Object> clientConfig;
	private final List<Map<String, Object>> items = new ArrayList<>();
	private final List<Map<String, Object>> invisibleInstructions = new ArrayList<>();

	public LoadCustomControlMetasArgs(FormShowParameter source, Map<String, Object> clientConfig) {
		super(source);
		this.clientConfig = clientConfig;
	}

	public FormShowParameter getFormShowParameter() {
		return (FormShowParameter) getSource();
	}

	/**
	 * The client config built so far.
	 */
	public Map<String, Object> getClientConfig() {
		return clientConfig;
	}

	public List<Map<String, Object>> getItems() {
		return items;
	}

	public List<Map<String, Object>> getInvisibleInstructions() {
		return invisibleInstructions;
	}
}
