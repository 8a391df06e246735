package kd.bos.permission.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

/**
 * The permission micro-service: field read rules, data rules that narrow lookups, and
 * function permissions of users.
 */
public interface PermissionService {

	/**
	 * The field control rules of the user on the entity within the app, or null when the
	 * entity has none.
	 */
	FieldControlRules getFieldControlRules(long userId, String appId, String entityNum);

	/**
	 * The rule that applies to each data object of the request, keyed by the object's primary
	 * key as a string.
	 */
	PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req);

	/**
	 * The data rule of the user on the entity, with the organizations the user may see; null
	 * when no rule applies.
	 */
	QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> customParams);

	/**
	 * The data rule that limits the values of a basedata field; null when none applies.
	 */
	QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey);

	QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId,
			Map<String, Object> customParams);

	QFilter getDataRuleForBdProp(long userId, String appId, IDataEntityType entityType, String propKey,
			String permItemId, List<Long> useOrgIds, Map<String, Object> customParams);

	/**
	 * Whether the user may create records of the entity.
	 */
	boolean hasNewPermission(long userId, String appId, String entityNum);

	/**
	 * The organizations in which the user holds the permission item for the entity, as seen
	 * through the given organization field.
	 */
	HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNum, String permItemId,
			String orgFieldKey);
}
