package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.QFilterDto;
import kd.bos.orm.query.QFilter;

/**
 * The extra query of a list: filters added by the caller, the order, and optionally the fields
 * and entity to select. The filters are serialized as their serialized strings.
 */
public class ListFilterParameter implements Serializable {
	private static final long serialVersionUID = -5071553640389669542L;

	private List<QFilter> qFilters = new ArrayList<>();
	private String orderBy;
	private String selectFields;
	private String selectEntity;

	public ListFilterParameter() {
	}

	public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
		if (qFilters != null) {
			this.qFilters.addAll(qFilters);
		}
		this.orderBy = orderBy;
	}

	/**
	 * The live filter list; callers add to it.
	 */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
	}

	/**
	 * The filters as serialized strings.
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = QFilterDto.class)
	public List<QFilterDto> getFilters() {
		List<QFilterDto> filters = new ArrayList<>(qFilters.size());
		for (QFilter qFilter : qFilters) {
			filters.add(new QFilterDto(qFilter.toSerializedString()));
		}
		return filters;
	}

	/**
	 * Replaces the filters with the ones parsed from the serialized strings.
	 */
	public void setFilters(List<QFilterDto> filters) {
		qFilters = new ArrayList<>();
		if (filters != null) {
			for (QFilterDto dto : filters) {
				qFilters.add(QFilter.fromSerializedString(dto.getFilter()));
			}
		}
	}

	@SimplePropertyAttribute
	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	@SimplePropertyAttribute
	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	@SimplePropertyAttribute
	public String getSelectEntity() {
		return selectEntity;
	}

	public void setSelectEntity(String selectEntity) {
		this.selectEntity = selectEntity;
	}
}
