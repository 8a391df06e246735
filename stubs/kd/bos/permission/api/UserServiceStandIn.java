// Stand-in for the user part of the permission micro-service: user base types are read from the
// file userbasetypes.json beside this class, by user id.
package kd.bos.permission.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * The base type of users (for example 200 for an external user), by user id.
 */
public class UserServiceStandIn implements IUserService {

	private static final Map<Long, Integer> BASE_TYPES = read();

	private static Map<Long, Integer> read() {
		try (InputStream in = UserServiceStandIn.class.getResourceAsStream("userbasetypes.json")) {
			return JSON.parseObject(in, new TypeReference<Map<Long, Integer>>() {
			}.getType());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read userbasetypes.json", e);
		}
	}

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
