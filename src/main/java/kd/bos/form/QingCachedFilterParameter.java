package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The list filter kept for the analysis (Qing) service: fields and entity to select, the order,
 * and the filters as serialized strings.
 */
public class QingCachedFilterParameter implements Serializable {
	private static final long serialVersionUID = 5811785010497434557L;

	private String selectFields;
	private String selectEntity;
	private String orderBy;
	private List<String> filters = new ArrayList<>();

	public QingCachedFilterParameter() {
	}

	public QingCachedFilterParameter(String selectFields, String selectEntity, String orderBy, List<QFilter> qFilters) {
		this.selectFields = selectFields;
		this.selectEntity = selectEntity;
		this.orderBy = orderBy;
		if (qFilters != null) {
			for (QFilter qFilter : qFilters) {
				filters.add(qFilter.toSerializedString());
			}
		}
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	public String getSelectEntity() {
		return selectEntity;
	}

	public void setSelectEntity(String selectEntity) {
		this.selectEntity = selectEntity;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * The filters as serialized strings ({@code QFilter.fromSerializedString} reads them back).
	 */
	public List<String> getFilters() {
		return filters;
	}

	public void setFilters(List<String> filters) {
		this.filters = filters;
	}
}
