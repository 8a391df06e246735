// Stand-in for the cross-tenant web API client. It plays one other tenant on this server: the
// tenant named by the system property kd.ctsy.tenantCode (default "demo"), whose forms are this
// program's own forms, opened under that tenant's context. Other tenants are not reachable.
package kd.bos.ctsy.api;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;

/**
 * Answers "getConfig" calls of the other tenant: the request (as it would come over the wire)
 * opens the requested form with the program's show parameter code under the tenant's context
 * and account, and the form's client config comes back as the text of "data".
 */
public class CtsyApiDispatchServiceStandIn implements ICtsyApiDispatchService {

	private static final String TENANT = System.getProperty("kd.ctsy.tenantCode", "demo");

	@Override
	public Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params) {
		return answer(tenantCode, accountId, JSON.toJSONString(params));
	}

	@Override
	public String post(String tenantCode, String accountId, String path, String body) {
		return JSON.toJSONString(answer(tenantCode, accountId, body));
	}

	private Map<String, Object> answer(String tenantCode, String accountId, String body) {
		if (!TENANT.equals(tenantCode)) {
			throw new KDBizException(BosErrorCode.bOS,
					"Tenant " + tenantCode + " (account " + accountId + ") is not reachable from this server.");
		}
		Map<String, Object> params = JSON.parseObject(body).getJSONObject("params");
		if (params == null || !"getConfig".equals(params.remove("method"))) {
			throw new KDBizException(BosErrorCode.bOS, "Unknown cross-tenant request: " + body);
		}
		// the status comes as its name, the primary key as text
		Object status = params.remove("Status");
		if (status != null) {
			params.put("status", status);
		}
		if (params.get("pkId") != null) {
			params.put("pkId", params.get("pkId").toString());
		}
		RequestContext own = RequestContext.get();
		RequestContext tenant = RequestContext.fromSystemProperties();
		tenant.setTenantId(tenantCode);
		tenant.setTenantCode(tenantCode);
		tenant.setAccountId(accountId);
		RequestContext.set(tenant);
		try {
			FormShowParameter parameter = FormShowParameter.createFormShowParameter(params);
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("data", JSON.toJSONString(parameter.createClientConfig(params)));
			return result;
		} finally {
			RequestContext.set(own);
		}
	}
}
