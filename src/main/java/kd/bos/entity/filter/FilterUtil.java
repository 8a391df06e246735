package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IRefBillField;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

/**
 * Builds the QFilters that limit the records offered by base data and bill lookups.
 */
public final class FilterUtil {

	/** Enable flag of base data: "1" enabled. */
	public static final String ENABLE = "enable";
	/** Audit status of base data and bills: "C" audited. */
	public static final String STATUS = "status";

	private FilterUtil() {
	}

	/**
	 * Filters of a base data list: only enabled records when showUsed, only audited records
	 * when showApproved; each only if the entity has that field.
	 */
	public static List<QFilter> buildDataPermissionFilter(String entityId, boolean showUsed, boolean showApproved) {
		List<QFilter> filters = new ArrayList<>(2);
		MainEntityType entityType = entityId == null ? null : EntityMetadataCache.getDataEntityType(entityId);
		if (entityType == null) {
			return filters;
		}
		if (showUsed && entityType.findProperty(ENABLE) != null) {
			filters.add(new QFilter(ENABLE, "=", "1"));
		}
		if (showApproved && entityType.findProperty(STATUS) != null) {
			filters.add(new QFilter(STATUS, "=", "C"));
		}
		return filters;
	}

	/**
	 * Filters that come from the base data field itself: the records of the organization set
	 * in the field's org field (through the base data's "useorg" or "createorg"), and the id
	 * filter when one is given.
	 */
	public static List<QFilter> buildBaseDataPropertyQFilters(IDataModel model, String entityId, IBasedataField field,
			String appId, String permissionItemId, QFilter idFilter) {
		List<QFilter> filters = new ArrayList<>(2);
		if (field != null) {
			QFilter orgFilter = buildOrgFilter(model, field.getBaseEntityId(), field.getOrgProp());
			if (orgFilter != null) {
				filters.add(orgFilter);
			}
		}
		if (idFilter != null) {
			filters.add(idFilter);
		}
		return filters;
	}

	/**
	 * Data permission rules that depend on the current time or user. None are configured in
	 * this runtime, so the list is empty unless the services give rules.
	 */
	public static List<QFilter> buildSpecialDataPermFilter(ITimeService timeService, IUserService userService,
			String appId, String entityNumber) {
		return new ArrayList<>(0);
	}

	/**
	 * All filters of a base data lookup from a field: the caller's filters, the field's own
	 * filters and, with onlyEnabled, the enabled-records filter.
	 */
	public static List<QFilter> buildBaseDataF7QFilters(IBasedataField field, IDataModel model, String appId,
			String entityId, List<QFilter> customFilters, String permissionItemId, boolean onlyEnabled) {
		List<QFilter> filters = new ArrayList<>();
		if (customFilters != null) {
			filters.addAll(customFilters);
		}
		filters.addAll(buildBaseDataPropertyQFilters(model, entityId, field, appId, permissionItemId, null));
		if (onlyEnabled && field != null) {
			filters.addAll(buildDataPermissionFilter(field.getBaseEntityId(), true, false));
		}
		return filters;
	}

	/**
	 * All filters of a bill lookup from a field: the caller's filters, the records of the
	 * organization set in the field's org field and, with onlyAudited, audited bills.
	 */
	public static List<QFilter> buildRefBillF7QFilters(IRefBillField field, IDataModel model, String appId,
			String entityId, List<QFilter> customFilters, String permissionItemId, boolean onlyAudited) {
		List<QFilter> filters = new ArrayList<>();
		if (customFilters != null) {
			filters.addAll(customFilters);
		}
		if (field != null) {
			QFilter orgFilter = buildOrgFilter(model, field.getBillEntityId(), field.getOrgProp());
			if (orgFilter != null) {
				filters.add(orgFilter);
			}
			if (onlyAudited) {
				filters.addAll(buildDataPermissionFilter(field.getBillEntityId(), false, true));
			}
		}
		return filters;
	}

	/**
	 * "useorg.id" (or else "createorg.id") equal to the organization held by orgProp in the
	 * model; null when there is no such field, organization or value.
	 */
	private static QFilter buildOrgFilter(IDataModel model, String refEntityId, String orgProp) {
		if (model == null || refEntityId == null || orgProp == null || orgProp.trim().isEmpty()) {
			return null;
		}
		if (model.getDataEntityType() == null || model.getDataEntityType().findProperty(orgProp) == null) {
			return null;
		}
		Object org = model.getValue(orgProp);
		Object orgId = org instanceof DynamicObject ? ((DynamicObject) org).getPkValue() : org;
		if (orgId == null) {
			return null;
		}
		MainEntityType refType = EntityMetadataCache.getDataEntityType(refEntityId);
		if (refType == null) {
			return null;
		}
		IDataEntityProperty useOrg = refType.findProperty("useorg");
		if (useOrg != null) {
			return new QFilter("useorg.id", "=", orgId);
		}
		if (refType.findProperty("createorg") != null) {
			return new QFilter("createorg.id", "=", orgId);
		}
		return null;
	}
}
