package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;

/**
 * A query of the records a base data field may pick: the field, the base data entity type and
 * number, the entity that shows the field (parent), the filters, the order, the fields to select,
 * whether the field is the main organization, and the custom parameters of the form that
 * shows the field.
 */
public class QueryBaseDataParameterWithDt {
	private final IBasedataField basedataProp;
	private final BasedataEntityType dt;
	private final String baseDataEntityId;
	private final BasedataEntityType parentDt;
	private final List<QFilter> qfilters;
	private final String orderBy;
	private final String selectFields;
	private final boolean mainOrg;
	private final Map<String, Object> showFormCustomParams;

	public QueryBaseDataParameterWithDt(IBasedataField basedataProp, BasedataEntityType dt, String baseDataEntityId,
			BasedataEntityType parentDt, List<QFilter> qfilters, String orderBy, String selectFields, boolean mainOrg,
			Map<String, Object> showFormCustomParams) {
		this.basedataProp = basedataProp;
		this.dt = dt;
		this.baseDataEntityId = baseDataEntityId;
		this.parentDt = parentDt;
		this.qfilters = qfilters == null ? new ArrayList<>() : qfilters;
		this.orderBy = orderBy;
		this.selectFields = selectFields;
		this.mainOrg = mainOrg;
		this.showFormCustomParams = showFormCustomParams == null ? new HashMap<>() : showFormCustomParams;
	}

	public IBasedataField getBasedataProp() {
		return basedataProp;
	}

	/**
	 * The base data entity type queried.
	 */
	public BasedataEntityType getDt() {
		return dt;
	}

	/**
	 * The base data entity type whose controllers also filter the query, or null.
	 */
	public BasedataEntityType getParentDt() {
		return parentDt;
	}

	/**
	 * The number of the base data entity queried (for an item class field, the chosen item
	 * type).
	 */
	public String getBaseDataEntityId() {
		return baseDataEntityId;
	}

	/**
	 * The live filter list.
	 */
	public List<QFilter> getQfilters() {
		return qfilters;
	}

	public void addQfilter(QFilter qfilter) {
		qfilters.add(qfilter);
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public boolean isMainOrg() {
		return mainOrg;
	}

	public Map<String, Object> getShowFormCustomParams() {
		return showFormCustomParams;
	}
}
