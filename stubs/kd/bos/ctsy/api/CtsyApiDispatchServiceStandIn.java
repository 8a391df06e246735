// Stand-in for the cross-tenant web API client. It plays the other tenants' accounts from its own
// in-memory state: the forms that a test registered per tenant and account. A call to an account
// with no registered form fails, as an unreachable tenant would; every call is recorded.
package kd.bos.ctsy.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

/**
 * Calls to other tenants, answered from the client configs of the forms registered for each
 * tenant's account: "getConfig" gives the form's config with a page id of that tenant's own.
 */
public class CtsyApiDispatchServiceStandIn implements ICtsyApiDispatchService {

	private final List<String> calls = new CopyOnWriteArrayList<>();

	/** "tenant/account" to form id to the client config that account answers for the form. */
	private final Map<String, Map<String, Map<String, Object>>> forms = new ConcurrentHashMap<>();

	private final AtomicInteger pageCount = new AtomicInteger();

	/**
	 * Registers a form of the tenant's account with the client config its getConfig answers.
	 */
	public void putRemoteForm(String tenantCode, String accountId, String formId, Map<String, Object> config) {
		forms.computeIfAbsent(tenantCode + "/" + accountId, k -> new ConcurrentHashMap<>()).put(formId,
				new LinkedHashMap<>(config));
	}

	@Override
	public Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params) {
		return answer(tenantCode, accountId, path, params);
	}

	@Override
	public String post(String tenantCode, String accountId, String path, String body) {
		return JSON.toJSONString(answer(tenantCode, accountId, path, JSON.parseObject(body)));
	}

	public List<String> getCalls() {
		return new ArrayList<>(calls);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> answer(String tenantCode, String accountId, String path, Map<String, Object> body) {
		calls.add(tenantCode + "/" + accountId + "/" + path);
		Map<String, Map<String, Object>> accountForms = forms.get(tenantCode + "/" + accountId);
		if (accountForms == null) {
			throw new KDBizException(BosErrorCode.bOS,
					"Tenant " + tenantCode + " (account " + accountId + ") is not reachable from this server.");
		}
		Map<String, Object> params = (Map<String, Object>) body.get("params");
		if (params == null || !"getConfig".equals(params.get("method"))) {
			throw new KDBizException(BosErrorCode.bOS, "Unknown cross-tenant request: " + body);
		}
		Map<String, Object> form = accountForms.get(String.valueOf(params.get("formId")));
		if (form == null) {
			throw new KDBizException(BosErrorCode.bOS, "Form " + params.get("formId") + " not found in tenant " + tenantCode);
		}
		Map<String, Object> config = new LinkedHashMap<>(form);
		config.put("pageId", tenantCode + "-page-" + pageCount.incrementAndGet());
		config.put("parentPageId", params.get("parentPageId"));
		config.put("billFormId", params.get("billFormId"));
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("data", JSON.toJSONString(config));
		return result;
	}
}
