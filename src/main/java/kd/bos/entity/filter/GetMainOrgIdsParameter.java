package kd.bos.entity.filter;

import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;

/**
 * Arguments of the query for the main business organizations a user may pick in a field: the
 * field, the form entity, the application, the filter, the fields and order to read, the page,
 * and the permission item checked.
 */
public class GetMainOrgIdsParameter {

	private final IBasedataField basedataProp;
	private final String entityId;
	private final String appId;
	private final QFilter filter;
	private final String selectFields;
	private final String orderBy;
	private final int start;
	private final int limit;
	private final String permissionItemId;

	public GetMainOrgIdsParameter(IBasedataField basedataProp, String entityId, String appId, QFilter filter,
			String selectFields, String orderBy, int start, int limit, String permissionItemId) {
		this.basedataProp = basedataProp;
		this.entityId = entityId;
		this.appId = appId;
		this.filter = filter;
		this.selectFields = selectFields;
		this.orderBy = orderBy;
		this.start = start;
		this.limit = limit;
		this.permissionItemId = permissionItemId;
	}

	public IBasedataField getBasedataProp() {
		return basedataProp;
	}

	/** The form entity holding the field. */
	public String getEntityId() {
		return entityId;
	}

	public String getAppId() {
		return appId;
	}

	/** Filter on the organizations; may be null. */
	public QFilter getFilter() {
		return filter;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public String getOrderBy() {
		return orderBy;
	}

	/** Index of the first row returned. */
	public int getStart() {
		return start;
	}

	/** Most rows returned; 0 or less for all. */
	public int getLimit() {
		return limit;
	}

	public String getPermissionItemId() {
		return permissionItemId;
	}
}
