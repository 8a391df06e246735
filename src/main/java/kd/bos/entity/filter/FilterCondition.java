package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored filter condition: its rows. It is kept as JSON, for example in the run conditions of
 * dynamic plugins.
 */
public class FilterCondition {

	private List<SimpleFilterRow> filterRow = new ArrayList<>();

	public List<SimpleFilterRow> getFilterRow() {
		return filterRow;
	}

	public void setFilterRow(List<SimpleFilterRow> filterRow) {
		this.filterRow = filterRow == null ? new ArrayList<>() : filterRow;
	}
}
