package kd.bos.ctsy.api;

import java.util.Map;

/**
 * Calls the web APIs of another tenant's account.
 */
public interface ICtsyApiDispatchService {

	/**
	 * Calls the web API at the path in the tenant's account with the parameters; answers the
	 * API's result.
	 */
	Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params);

	/**
	 * Posts the JSON body to the open API at the path in the tenant's account; answers the
	 * response text.
	 */
	String post(String tenantCode, String accountId, String path, String body);
}
