// Stand-in for the user part of the permission micro-service: user base types are kept in this
// process.
package kd.bos.permission.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The base type of users (for example 200 for an external user), by user id.
 */
public class UserServiceStandIn implements IUserService {

	private static final Map<Long, Integer> BASE_TYPES = new ConcurrentHashMap<>();

	@Override
	public Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds) {
		Map<Long, Integer> result = new HashMap<>();
		if (userIds != null) {
			for (Long id : userIds) {
				Integer type = id == null ? null : BASE_TYPES.get(id);
				if (type != null) {
					result.put(id, type);
				}
			}
		}
		return result;
	}
}
