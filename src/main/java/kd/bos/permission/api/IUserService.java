package kd.bos.permission.api;

import java.util.List;
import java.util.Map;

/**
 * The user part of the permission service.
 */
public interface IUserService {

	/**
	 * The base type of each known user (for example 200 for an external user), by user id.
	 */
	Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds);
}
