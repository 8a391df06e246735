package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * One filter row as a serializable list of key/values entries.
 */
public class FilterKeyValueCollection {

	private List<FilterKeyValue> filterKeyValues = new ArrayList<>();

	public FilterKeyValueCollection() {
	}

	/** A row from its map form: each key with its list of values. */
	public FilterKeyValueCollection(Map<String, List<Object>> row) {
		if (row != null) {
			for (Map.Entry<String, List<Object>> entry : row.entrySet()) {
				filterKeyValues.add(new FilterKeyValue(entry.getKey(), entry.getValue()));
			}
		}
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FilterKeyValue.class)
	public List<FilterKeyValue> getFilterKeyValues() {
		return filterKeyValues;
	}

	public void setFilterKeyValues(List<FilterKeyValue> filterKeyValues) {
		this.filterKeyValues = filterKeyValues == null ? new ArrayList<>() : filterKeyValues;
	}

	/** The row back in its map form, keys in order. */
	public Map<String, List<Object>> createFilterValues() {
		Map<String, List<Object>> row = new LinkedHashMap<>();
		for (FilterKeyValue keyValue : filterKeyValues) {
			row.put(keyValue.getKey(), keyValue.getValues());
		}
		return row;
	}
}
