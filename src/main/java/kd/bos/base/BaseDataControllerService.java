package kd.bos.base;

import kd.bos.form.field.events.AddFuzzySearchEvent;

/**
 * Service of a business application that lets its base data controllers take part in the F7
 * fuzzy search: it returns the extra columns they want to show for an entity.
 */
public interface BaseDataControllerService {

	/**
	 * The extra fuzzy search columns for the base data entity.
	 */
	AddFuzzySearchEvent addFuzzySearchField(String entityNumber);
}
