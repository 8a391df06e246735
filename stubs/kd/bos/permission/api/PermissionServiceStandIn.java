// Stand-in for the permission micro-service (PermissionService and ICorePermissionService): the
// rules live in this process and are set with the set methods; what is not restricted is
// allowed.
package kd.bos.permission.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

/**
 * Permission rules by user and entity: field read rules, data rules, basedata field rules,
 * denied creation and the organizations of permission items. Both service interfaces share the
 * rules.
 */
public class PermissionServiceStandIn implements PermissionService, ICorePermissionService {

	private static final Map<String, FieldControlRules> FIELD_RULES = new ConcurrentHashMap<>();
	private static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();
	private static final Map<String, QFilter> BD_PROP_RULES = new ConcurrentHashMap<>();
	private static final Set<String> DENIED_NEW = ConcurrentHashMap.newKeySet();
	private static final Map<String, List<Long>> PERM_ORGS = new ConcurrentHashMap<>();

	public void setDataRule(long userId, String entityNum, QFilter rule) {
		put(DATA_RULES, key(userId, entityNum), rule);
	}

	public void setBdPropRule(long userId, String entityNum, String propKey, QFilter rule) {
		put(BD_PROP_RULES, key(userId, entityNum, propKey), rule);
	}

	/**
	 * Limits the permission item of the user on the entity to these organizations; null gives
	 * back all organizations.
	 */
	public void setPermOrgs(long userId, String entityNum, String permItemId, List<Long> orgIds) {
		put(PERM_ORGS, key(userId, entityNum, permItemId), orgIds);
	}

	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNum) {
		return FIELD_RULES.get(key(userId, entityNum));
	}

	@Override
	public PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
		Map<String, FieldControlRule> result = new HashMap<>();
		FieldControlRules rules = req.getFieldControlRules();
		if (rules == null || req.getDataObjects() == null) {
			return new PermRes<>(result);
		}
		String orgField = req.getDataDimensionField() != null && !req.getDataDimensionField().isEmpty()
				? req.getDataDimensionField() : req.getMainOrg();
		for (DynamicObject obj : req.getDataObjects()) {
			Set<String> hidden = new HashSet<>(rules.getCanNotReadFields());
			Long orgId = orgOf(obj, orgField);
			if (orgId != null && rules.getCanNotReadFieldsByOrg().containsKey(orgId)) {
				hidden.addAll(rules.getCanNotReadFieldsByOrg().get(orgId));
			}
			FieldControlRule rule = new FieldControlRule();
			rule.setCanNotReadFields(hidden);
			result.put(String.valueOf(obj.getPkValue()), rule);
		}
		return new PermRes<>(result);
	}

	@Override
	public QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> customParams) {
		return DATA_RULES.get(key(userId, entityNum));
	}

	@Override
	public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey) {
		return BD_PROP_RULES.get(key(userId, entityNum, propKey));
	}

	@Override
	public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId,
			Map<String, Object> customParams) {
		return getDataRuleForBdProp(userId, appId, entityNum, propKey);
	}

	@Override
	public QFilter getDataRuleForBdProp(long userId, String appId, IDataEntityType entityType, String propKey,
			String permItemId, List<Long> useOrgIds, Map<String, Object> customParams) {
		return getDataRuleForBdProp(userId, appId, entityType == null ? null : entityType.getName(), propKey);
	}

	@Override
	public boolean hasNewPermission(long userId, String appId, String entityNum) {
		return !DENIED_NEW.contains(key(userId, entityNum));
	}

	@Override
	public HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNum, String permItemId,
			String orgFieldKey) {
		List<Long> orgs = PERM_ORGS.get(key(userId, entityNum, permItemId));
		return orgs == null ? new HasPermOrgResult(true, null) : new HasPermOrgResult(false, orgs);
	}

	private static Long orgOf(DynamicObject obj, String orgField) {
		if (obj == null || orgField == null || orgField.isEmpty() || !obj.containsProperty(orgField)) {
			return null;
		}
		Object value = obj.get(orgField);
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? null : Long.valueOf(String.valueOf(value));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static <V> void put(Map<String, V> map, String key, V value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	private static String key(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object p : parts) {
			sb.append(p == null ? "" : String.valueOf(p).toLowerCase()).append('|');
		}
		return sb.toString();
	}
}
