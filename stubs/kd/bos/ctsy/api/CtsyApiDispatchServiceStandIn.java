// Stand-in for the cross-tenant web API client. No other tenant is reachable from this
// process: every call fails, and the calls are recorded.
package kd.bos.ctsy.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

/**
 * Calls to other tenants, which all fail because no tenant is connected.
 */
public class CtsyApiDispatchServiceStandIn implements ICtsyApiDispatchService {

	private static final List<String> CALLS = new CopyOnWriteArrayList<>();

	@Override
	public Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params) {
		return fail(tenantCode, accountId, path);
	}

	@Override
	public String post(String tenantCode, String accountId, String path, String body) {
		return fail(tenantCode, accountId, path);
	}

	public List<String> getCalls() {
		return new ArrayList<>(CALLS);
	}

	private static <T> T fail(String tenantCode, String accountId, String path) {
		CALLS.add(tenantCode + "/" + accountId + "/" + path);
		throw new KDBizException(BosErrorCode.bOS,
				"Tenant " + tenantCode + " (account " + accountId + ") is not reachable from this server.");
	}
}
