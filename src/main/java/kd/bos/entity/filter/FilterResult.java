package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * What a filter object built: the filter group texts ([0] the readable description, [1] the
 * expression script) and the QFilters.
 */
public class FilterResult {

	private String[] filterGroup = new String[] { "", "" };
	private List<QFilter> qFilters = new ArrayList<>();

	/** [0] the readable description, [1] the expression script. */
	public String[] getFilterGroup() {
		return filterGroup;
	}

	public void setFilterGroup(String[] filterGroup) {
		this.filterGroup = filterGroup == null ? new String[] { "", "" } : filterGroup;
	}

	/** The live list of QFilters; empty when the rows restrict nothing. */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
	}
}
