package kd.bos.entity.property.entryfilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.SimpleFilterRow;

/**
 * The filter and sort state of an entry grid that filters and sorts on the server: the column
 * conditions, the column sorts and the default filter rows of the grid.
 */
public class EntryQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<EntryFilterItemInfo> filterItems = new ArrayList<>();

	private List<EntrySortItemInfo> sortItems;

	private List<SimpleFilterRow> defaultFilterRows;

	public List<EntryFilterItemInfo> getFilterItems() {
		return filterItems;
	}

	public void setFilterItems(List<EntryFilterItemInfo> filterItems) {
		this.filterItems = filterItems;
	}

	public List<EntrySortItemInfo> getSortItems() {
		return sortItems;
	}

	public void setSortItems(List<EntrySortItemInfo> sortItems) {
		this.sortItems = sortItems;
	}

	public List<SimpleFilterRow> getDefaultFilterRows() {
		return defaultFilterRows;
	}

	public void setDefaultFilterRows(List<SimpleFilterRow> defaultFilterRows) {
		this.defaultFilterRows = defaultFilterRows;
	}

	/**
	 * Whether any condition, sort or default filter row is set.
	 */
	public boolean needFilterAndSort() {
		return (filterItems != null && !filterItems.isEmpty()) || (sortItems != null && !sortItems.isEmpty())
				|| (defaultFilterRows != null && !defaultFilterRows.isEmpty());
	}
}
