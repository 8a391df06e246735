package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * A query of base data records: the filters, the order, the base data entity and the fields to
 * select (comma separated).
 */
public class QueryBaseDataParameter {
	private final List<QFilter> qfilters;
	private final String orderBy;
	private final String baseDataEntityId;
	private final String selectFields;

	public QueryBaseDataParameter(List<QFilter> qfilters, String orderBy, String baseDataEntityId,
			String selectFields) {
		this.qfilters = qfilters == null ? new ArrayList<>() : qfilters;
		this.orderBy = orderBy;
		this.baseDataEntityId = baseDataEntityId;
		this.selectFields = selectFields;
	}

	/**
	 * The live filter list.
	 */
	public List<QFilter> getQfilters() {
		return qfilters;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getBaseDataEntityId() {
		return baseDataEntityId;
	}

	public String getSelectFields() {
		return selectFields;
	}
}
