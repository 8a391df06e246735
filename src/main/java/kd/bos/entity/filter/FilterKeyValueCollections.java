package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The filter rows of one filter (for example the fast filter) under its key, in a form the data
 * entity serializers can write and read.
 */
public class FilterKeyValueCollections {

	private String filterKey;
	private List<FilterKeyValueCollection> filterRows = new ArrayList<>();

	public FilterKeyValueCollections() {
	}

	/** The rows of the filter given as maps of key to values. */
	public FilterKeyValueCollections(String filterKey, List<Map<String, List<Object>>> filterValues) {
		this.filterKey = filterKey;
		if (filterValues != null) {
			for (Map<String, List<Object>> row : filterValues) {
				filterRows.add(new FilterKeyValueCollection(row));
			}
		}
	}

	@SimplePropertyAttribute(name = "FilterKey")
	public String getFilterKey() {
		return filterKey;
	}

	public void setFilterKey(String filterKey) {
		this.filterKey = filterKey;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FilterKeyValueCollection.class)
	public List<FilterKeyValueCollection> getFilterRows() {
		return filterRows;
	}

	public void setFilterRows(List<FilterKeyValueCollection> filterRows) {
		this.filterRows = filterRows == null ? new ArrayList<>() : filterRows;
	}

	/** The rows back as maps of key to values. */
	public List<Map<String, List<Object>>> createFilterValuesList() {
		List<Map<String, List<Object>>> rows = new ArrayList<>(filterRows.size());
		for (FilterKeyValueCollection row : filterRows) {
			rows.add(row.createFilterValues());
		}
		return rows;
	}
}
