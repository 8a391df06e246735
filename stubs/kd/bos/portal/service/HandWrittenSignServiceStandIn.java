// Stand-in for the portal's signature micro-service: default signatures are kept in this
// process.
package kd.bos.portal.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users' default hand-written signatures.
 */
public class HandWrittenSignServiceStandIn implements IHandWrittenSignService {

	private static final Map<Long, String> SIGNATURES = new ConcurrentHashMap<>();

	@Override
	public void save(long userId, String signature) {
		if (signature == null) {
			SIGNATURES.remove(userId);
		} else {
			SIGNATURES.put(userId, signature);
		}
	}

	/**
	 * The user's default signature, or null.
	 */
	public String getDefaultSignature(long userId) {
		return SIGNATURES.get(userId);
	}
}
