// Stand-in for the permission micro-service (PermissionService and ICorePermissionService): the
// rules are read from the file permissions.json beside this class, by user id and entity number;
// what is not restricted there is allowed.
package kd.bos.permission.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

/**
 * Permission rules by user and entity: field read rules ("fieldRules"), the data rule
 * ("dataRule", a property/compare/value triple), basedata field rules by field ("bdPropRules"),
 * denied creation ("newDenied") and the organizations of permission items ("permOrgs"). Both
 * service interfaces share the rules.
 */
public class PermissionServiceStandIn implements PermissionService, ICorePermissionService {

	private static final JSONObject RULES = read();

	private static JSONObject read() {
		try (InputStream in = PermissionServiceStandIn.class.getResourceAsStream("permissions.json")) {
			return JSON.parseObject(in, JSONObject.class);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read permissions.json", e);
		}
	}

	/**
	 * The rules of the user on the entity; empty when none ship.
	 */
	private static JSONObject rules(long userId, String entityNum) {
		return child(child(RULES, String.valueOf(userId)), entityNum);
	}

	private static JSONObject child(JSONObject parent, String key) {
		JSONObject child = parent.getJSONObject(key);
		return child == null ? new JSONObject() : child;
	}

	private static QFilter filter(JSONArray rule) {
		return rule == null ? null : new QFilter(rule.getString(0), rule.getString(1), rule.get(2));
	}

	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNum) {
		return rules(userId, entityNum).getObject("fieldRules", FieldControlRules.class);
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
		return filter(rules(userId, entityNum).getJSONArray("dataRule"));
	}

	@Override
	public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey) {
		return filter(child(rules(userId, entityNum), "bdPropRules").getJSONArray(propKey));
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
		return !rules(userId, entityNum).getBooleanValue("newDenied");
	}

	@Override
	public HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNum, String permItemId,
			String orgFieldKey) {
		JSONArray orgs = child(rules(userId, entityNum), "permOrgs").getJSONArray(permItemId);
		return orgs == null ? new HasPermOrgResult(true, null) : new HasPermOrgResult(false, orgs.toJavaList(Long.class));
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
}
