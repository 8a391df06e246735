// Stand-in for the parameter reader micro-service: public parameters and custom parameter
// groups are kept in this process.
package kd.bos.param.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.CustomParam;

/**
 * Public parameters by key, and custom parameters by group and key.
 */
public class ParameterReaderServiceStandIn implements IParameterReaderService {

	private static final Map<String, Object> PUBLIC_PARAMS = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, Object>> CUSTOM_PARAMS = new ConcurrentHashMap<>();

	@Override
	public Map<String, Object> loadPublicParameterFromCache() {
		return new HashMap<>(PUBLIC_PARAMS);
	}

	/**
	 * The stored values of the searched keys in the group (all keys when none is named).
	 */
	@Override
	public Map<String, Object> loadCustomParameterFromCache(CustomParam customParam) {
		Map<String, Object> result = new HashMap<>();
		Map<String, Object> group = CUSTOM_PARAMS.get(customParam.getGroupNumber());
		if (group == null) {
			return result;
		}
		Set<String> keys = customParam.getSearchKeySet();
		if (keys == null || keys.isEmpty()) {
			result.putAll(group);
			return result;
		}
		for (String key : keys) {
			if (group.containsKey(key)) {
				result.put(key, group.get(key));
			}
		}
		return result;
	}
}
