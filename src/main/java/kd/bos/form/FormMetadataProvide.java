package kd.bos.form;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

/**
 * Reads form metadata from the class path resource "metadata/&lt;formId&gt;.json", a JSON object
 * with these members (all optional except where a caller needs them):
 * <ul>
 * <li>"formConfig", "rootControl", "listFormConfig", "mobListFormConfig": objects in the
 * type-tagged form of {@link ControlTypes};</li>
 * <li>"binderMap": field key to the keys of the controls bound to it;</li>
 * <li>"operations", "operationApis": lists of operation maps with "key" (web API: "number"),
 * "className" of the implementation and the rest of the operation metadata;</li>
 * <li>"pluginScripts": script plugin key to script;</li>
 * <li>"listMeta", "filterMeta", "mobListMeta", "mobFilterMeta", "listToolBar", "listQingView";</li>
 * <li>"headDecimalFields", "headDateTimeFields": lists of field keys.</li>
 * </ul>
 * Form config and control tree go through {@link FormMetadataLocalCache} as JSON, so every
 * caller gets its own copy. A form without metadata file fails with {@code metaNotFound}.
 */
public class FormMetadataProvide implements IFormMetadataProvide {
	private static final String RESOURCE_PATH = "metadata/";
	private static final String BINDERMAP_KEY = "_bindermap_";

	/**
	 * The metadata file of the form, parsed, or null when there is none.
	 */
	protected JSONObject readMetadata(String formId) {
		if (formId == null) {
			return null;
		}
		String path = RESOURCE_PATH + formId.toLowerCase() + ".json";
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = FormMetadataProvide.class.getClassLoader();
		}
		try (InputStream in = loader.getResourceAsStream(path)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.metaNotFound, formId);
		}
	}

	private JSONObject requireMetadata(String formId) {
		JSONObject meta = readMetadata(formId);
		if (meta == null) {
			throw new KDException(BosErrorCode.metaNotFound, formId);
		}
		return meta;
	}

	/**
	 * A member of the form's metadata as JSON text, or null.
	 */
	private String section(String formId, String name) {
		JSONObject meta = readMetadata(formId);
		if (meta == null || meta.get(name) == null) {
			return null;
		}
		return JSON.toJSONString(meta.get(name));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> mapSection(String formId, String name) {
		JSONObject meta = readMetadata(formId);
		if (meta == null || !(meta.get(name) instanceof Map)) {
			return null;
		}
		return new HashMap<>((Map<String, Object>) meta.get(name));
	}

	@Override
	public FormConfig getFormConfig(String formId) {
		String json = FormMetadataLocalCache.getFormConfig(formId);
		if (json == null) {
			requireMetadata(formId);
			json = section(formId, "formConfig");
			if (json == null) {
				throw new KDException(BosErrorCode.metaNotFound, formId);
			}
			FormMetadataLocalCache.putFormConfig(formId, json);
		}
		return ControlTypes.fromJsonString(json);
	}

	@Override
	public FormRoot getRootControl(String formId) {
		String json = FormMetadataLocalCache.getRootControl(formId);
		if (json == null) {
			requireMetadata(formId);
			json = section(formId, "rootControl");
			if (json == null) {
				return null;
			}
			FormMetadataLocalCache.putRootControl(formId, json);
		}
		return ControlTypes.fromJsonString(json);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String formId, String key) {
		if (BINDERMAP_KEY.equalsIgnoreCase(key)) {
			return (T) getBinderMap(formId);
		}
		Control root = getRootControl(formId);
		return (T) findControl(root, key);
	}

	/**
	 * The control of that key (ignoring case) in the tree below the control, or null.
	 */
	public static Control findControl(Control control, String key) {
		if (control == null || key == null) {
			return null;
		}
		if (key.equalsIgnoreCase(control.getKey())) {
			return control;
		}
		if (control instanceof Container) {
			for (Control item : ((Container) control).getItems()) {
				Control found = findControl(item, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The "binderMap" member of the metadata; without it, each field editor of the control tree
	 * is bound to its own field key.
	 */
	@Override
	public BinderMap getBinderMap(String formId) {
		BinderMap binderMap = new BinderMap();
		binderMap.setKey(BINDERMAP_KEY);
		Map<String, Object> declared = mapSection(formId, "binderMap");
		if (declared != null) {
			for (Map.Entry<String, Object> entry : declared.entrySet()) {
				if (entry.getValue() instanceof List) {
					for (Object controlKey : (List<?>) entry.getValue()) {
						binderMap.bind(entry.getKey(), String.valueOf(controlKey));
					}
				}
			}
			return binderMap;
		}
		bindFields(getRootControl(formId), binderMap);
		return binderMap;
	}

	private static void bindFields(Control control, BinderMap binderMap) {
		if (control == null) {
			return;
		}
		if (control instanceof kd.bos.form.field.FieldEdit) {
			String fieldKey = ((kd.bos.form.field.FieldEdit) control).getFieldKey();
			if (fieldKey != null) {
				binderMap.bind(fieldKey, control.getKey());
			}
		}
		if (control instanceof Container) {
			for (Control item : ((Container) control).getItems()) {
				bindFields(item, binderMap);
			}
		}
	}

	/**
	 * Rules are not kept in the metadata files: every entity has none.
	 */
	@Override
	public Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
		requireMetadata(formId);
		return new HashMap<>();
	}

	@Override
	public IOperate getFormOperation(String entityId, String operationKey) {
		Map<String, Object> opMeta = findOperation(entityId, "operations", "key", operationKey);
		if (opMeta == null) {
			return null;
		}
		IOperate operate = TypesContainer.createInstance((String) opMeta.get("className"));
		operate.initialize(opMeta);
		return operate;
	}

	@Override
	public AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber) {
		Map<String, Object> opMeta = findOperation(entityId, "operationApis", "number", opNumber);
		if (opMeta == null) {
			return null;
		}
		AbstractOperateWebApi operate = TypesContainer.createInstance((String) opMeta.get("className"));
		operate.initialize(opMeta);
		return operate;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> findOperation(String entityId, String member, String keyName, String key) {
		JSONObject meta = requireMetadata(entityId);
		Object operations = meta.get(member);
		if (!(operations instanceof JSONArray)) {
			return null;
		}
		for (Object op : (JSONArray) operations) {
			if (op instanceof Map && key.equalsIgnoreCase(String.valueOf(((Map<String, Object>) op).get(keyName)))) {
				return new HashMap<>((Map<String, Object>) op);
			}
		}
		return null;
	}

	@Override
	public String getFormPluginScripts(String formId, String key) {
		Map<String, Object> scripts = mapSection(formId, "pluginScripts");
		Object script = scripts == null ? null : scripts.get(key);
		return script == null ? null : script.toString();
	}

	@Override
	public Map<String, Object> getMobFilterMeta(String formId) {
		return mapSection(formId, "mobFilterMeta");
	}

	@Override
	public Map<String, Object> getMobListMeta(String formId) {
		return mapSection(formId, "mobListMeta");
	}

	@Override
	public Map<String, Object> getListMeta(String formId) {
		return mapSection(formId, "listMeta");
	}

	@Override
	public Map<String, Object> getFilterMeta(String formId) {
		return mapSection(formId, "filterMeta");
	}

	/**
	 * The "listToolBar" member as plain linked maps and lists (empty when there is none).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getListToolBar(String formId) {
		JSONObject meta = readMetadata(formId);
		Object toolBar = meta == null ? null : meta.get("listToolBar");
		return toolBar instanceof Map ? (Map<String, Object>) plain(toolBar) : new java.util.LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static Object plain(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new java.util.LinkedHashMap<>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				map.put(entry.getKey(), plain(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object item : (List<Object>) value) {
				list.add(plain(item));
			}
			return list;
		}
		return value;
	}

	@Override
	public Object getListQingView(String billFormId) {
		JSONObject meta = readMetadata(billFormId);
		return meta == null ? null : meta.get("listQingView");
	}

	@Override
	public FormConfig getListFormConfig(String formId) {
		String json = section(formId, "listFormConfig");
		return json == null ? null : ControlTypes.fromJsonString(json);
	}

	@Override
	public FormConfig getMobListFormConfig(String formId) {
		String json = section(formId, "mobListFormConfig");
		return json == null ? null : ControlTypes.fromJsonString(json);
	}

	@Override
	public List<String> getHeadDecimalFields(String formId) {
		return stringList(formId, "headDecimalFields");
	}

	@Override
	public List<String> getHeadDateTimeFields(String formId) {
		return stringList(formId, "headDateTimeFields");
	}

	private List<String> stringList(String formId, String member) {
		JSONObject meta = requireMetadata(formId);
		List<String> keys = new ArrayList<>();
		Object value = meta.get(member);
		if (value instanceof List) {
			for (Object key : (List<?>) value) {
				keys.add(String.valueOf(key));
			}
		}
		return keys;
	}
}
