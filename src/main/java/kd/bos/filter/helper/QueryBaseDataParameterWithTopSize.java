package kd.bos.filter.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

/**
 * A base data query limited to one page: the query, the custom parameters of the form that
 * shows the field, the entity type whose controllers also filter, the control that asks, and
 * the first row and the number of rows.
 */
public class QueryBaseDataParameterWithTopSize {
	private final QueryBaseDataParameter query;
	private final Map<String, Object> showFormCustomParams;
	private final BasedataEntityType parentDt;
	private final Control control;
	private final int start;
	private final int topSize;

	public QueryBaseDataParameterWithTopSize(QueryBaseDataParameter query, Map<String, Object> showFormCustomParams,
			BasedataEntityType parentDt, Control control, int start, int topSize) {
		this.query = query;
		this.showFormCustomParams = showFormCustomParams == null ? new HashMap<>() : showFormCustomParams;
		this.parentDt = parentDt;
		this.control = control;
		this.start = start;
		this.topSize = topSize;
	}

	/**
	 * The live filter list of the query.
	 */
	public List<QFilter> getQFilters() {
		return query.getQfilters();
	}

	public String getOrderBy() {
		return query.getOrderBy();
	}

	public String getSelectFields() {
		return query.getSelectFields();
	}

	public String getBaseDataEntityId() {
		return query.getBaseDataEntityId();
	}

	public Map<String, Object> getShowFormCustomParams() {
		return showFormCustomParams;
	}

	public BasedataEntityType getParentDt() {
		return parentDt;
	}

	public Control getControl() {
		return control;
	}

	public int getStart() {
		return start;
	}

	public int getTopSize() {
		return topSize;
	}
}
