package kd.bos.filter;

import kd.bos.list.ListShowParameter;

/**
 * A custom controller named by a base data entity: it adds its own filters to the list
 * parameter of an F7 search before the query runs.
 */
public interface ICustomController {

	/**
	 * Adds filters to the parameter's list filter.
	 */
	void setCustomQFilters(ListShowParameter parameter);
}
