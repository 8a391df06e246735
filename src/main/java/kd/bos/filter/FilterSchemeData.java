package kd.bos.filter;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterScheme;

/**
 * What a saved filter scheme is handed back with: the scheme rows as the client sent them and
 * the stored scheme.
 */
public class FilterSchemeData {
	private final List<Map<String, List<Object>>> schemeRows;
	private final FilterScheme filterScheme;

	public FilterSchemeData(List<Map<String, List<Object>>> schemeRows, FilterScheme filterScheme) {
		this.schemeRows = schemeRows;
		this.filterScheme = filterScheme;
	}

	public List<Map<String, List<Object>>> getSchemeRows() {
		return schemeRows;
	}

	public FilterScheme getFilterScheme() {
		return filterScheme;
	}
}
