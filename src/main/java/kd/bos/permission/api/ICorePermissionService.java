package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * The core permission service: the data rule of a user on an entity together with its
 * organization restriction.
 */
public interface ICorePermissionService {

	/**
	 * The data rule of the user on the entity; null when none applies.
	 */
	QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> customParams);
}
