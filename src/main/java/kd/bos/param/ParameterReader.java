package kd.bos.param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.param.AppParam;

/**
 * Reads the parameters the form layer depends on: system parameters of an app (per view type,
 * organization and account book), bill parameters of an entity, and user options, as kept in
 * this process.
 */
public final class ParameterReader {

	private static final Map<String, Map<String, Object>> SYSTEM_PARAMS = new ConcurrentHashMap<>();
	private static final Map<String, DynamicObject> BILL_PARAMS = new ConcurrentHashMap<>();
	private static final Map<String, DynamicObject> USER_OPTIONS = new ConcurrentHashMap<>();

	private ParameterReader() {
	}

	/**
	 * The system parameters of the app named by the parameter; empty when none are stored.
	 */
	public static Map<String, Object> loadSystemParameterFromCache(AppParam param) {
		return loadSystemParameterFromCache(null, param.getAppId(), param.getViewType(), param.getOrgId(),
				param.getActBookId());
	}

	/**
	 * The system parameters of the app for the view type, organization and account book; empty
	 * when none are stored. The account id is the current one in this process and is not used.
	 */
	public static Map<String, Object> loadSystemParameterFromCache(String accountId, String appId, String viewType,
			Long orgId, Long actBookId) {
		Map<String, Object> stored = SYSTEM_PARAMS.get(systemKey(appId, viewType, orgId, actBookId));
		return stored == null ? new HashMap<>() : new HashMap<>(stored);
	}

	/**
	 * The bill parameter object of the entity, or null when it has none.
	 */
	public static DynamicObject getBillParameter(String entityId) {
		return entityId == null ? null : BILL_PARAMS.get(entityId.toLowerCase());
	}

	/**
	 * The bill parameters of the entity as a map of property name to value, or null when it has
	 * none.
	 */
	public static Map<String, Object> loadBillParameterObjectFromCache(String entityId) {
		DynamicObject obj = getBillParameter(entityId);
		if (obj == null) {
			return null;
		}
		Map<String, Object> result = new HashMap<>();
		for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
			result.put(p.getName(), obj.get(p.getName()));
		}
		return result;
	}

	/**
	 * The user's option object of the given template, kind and key within the form, or null.
	 */
	public static DynamicObject getUserOptionParameter(long userId, String formId, String templateId,
			String paraType, String key) {
		return USER_OPTIONS.get(userKey(userId, formId, templateId, paraType, key));
	}

	private static String systemKey(String appId, String viewType, Long orgId, Long actBookId) {
		return appId + "|" + viewType + "|" + (orgId == null ? 0L : orgId) + "|" + (actBookId == null ? 0L : actBookId);
	}

	private static String userKey(long userId, String formId, String templateId, String paraType, String key) {
		return userId + "|" + formId + "|" + templateId + "|" + paraType + "|" + key;
	}
}
