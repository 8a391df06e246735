package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * Permission-aware queries of the form layer.
 */
public final class PermissionFilterUtil {

	private PermissionFilterUtil() {
	}

	/**
	 * The main business organizations the current user may pick in the field: the records of
	 * the field's base data that pass the filter and lie in the organizations where the user
	 * holds the permission item, in the given order, from start and at most limit rows.
	 */
	public static DynamicObjectCollection getMainOrgIds(GetMainOrgIdsParameter param) {
		List<QFilter> filters = new ArrayList<>(2);
		if (param.getFilter() != null) {
			filters.add(param.getFilter());
		}
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		if (permissionService != null && param.getBasedataProp() != null) {
			HasPermOrgResult permOrgs = permissionService.getAppointFieldPermOrgs(RequestContext.get().getCurrUserId(),
					param.getAppId(), param.getEntityId(), param.getPermissionItemId(), param.getBasedataProp().getName());
			if (permOrgs != null && !permOrgs.hasAllOrgPerm()) {
				filters.add(new QFilter("id", "in", new ArrayList<>(permOrgs.getHasPermOrgs())));
			}
		}
		String entityName = param.getBasedataProp() == null ? null : param.getBasedataProp().getBaseEntityId();
		String selectFields = param.getSelectFields() == null || param.getSelectFields().trim().isEmpty() ? "id"
				: param.getSelectFields();
		DynamicObjectCollection rows = ORM.create().query(entityName, selectFields, filters.toArray(new QFilter[0]),
				param.getOrderBy());
		int start = Math.max(0, param.getStart());
		if (start == 0 && (param.getLimit() <= 0 || rows.size() <= param.getLimit())) {
			return rows;
		}
		int end = param.getLimit() <= 0 ? rows.size() : Math.min(rows.size(), start + param.getLimit());
		List<DynamicObject> page = start >= end ? new ArrayList<>() : new ArrayList<>(rows.subList(start, end));
		return new DynamicObjectCollection(rows.getDynamicObjectType(), null, page);
	}
}
