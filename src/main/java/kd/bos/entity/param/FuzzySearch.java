package kd.bos.entity.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the fuzzy lookup while typing in a base data field: the columns shown, the fields
 * searched, the page size and the sort order.
 */
public class FuzzySearch {

	/** Rows fetched per lookup unless configured. */
	public static final int DEFAULT_PAGE_SIZE = 10;

	private int pageSize = DEFAULT_PAGE_SIZE;
	private List<ShowColumn> comboListFields = new ArrayList<>();
	private List<String> searchFields = new ArrayList<>();
	private String sortOrder;
	private boolean defaultSort = true;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** The live list of shown columns, in display order. */
	public List<ShowColumn> getComboListFields() {
		return comboListFields;
	}

	public void setComboListFields(List<ShowColumn> comboListFields) {
		this.comboListFields = comboListFields == null ? new ArrayList<>() : comboListFields;
	}

	/** The live list of searched field keys. */
	public List<String> getSearchFields() {
		return searchFields;
	}

	public void setSearchFields(List<String> searchFields) {
		this.searchFields = searchFields == null ? new ArrayList<>() : searchFields;
	}

	/** Sort field; blank for the number, "no" for no sort. */
	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isDefaultSort() {
		return defaultSort;
	}

	public void setDefaultSort(boolean defaultSort) {
		this.defaultSort = defaultSort;
	}
}
