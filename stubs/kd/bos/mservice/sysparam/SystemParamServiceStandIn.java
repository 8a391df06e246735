// Stand-in for the system parameter micro-service: public parameters are kept in this process.
package kd.bos.mservice.sysparam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Public system parameters by key.
 */
public class SystemParamServiceStandIn implements SystemParamService {

	private static final Map<String, Object> PARAMS = new ConcurrentHashMap<>();

	@Override
	public Object loadPublicParameterFromCache(String key) {
		return key == null ? null : PARAMS.get(key);
	}
}
