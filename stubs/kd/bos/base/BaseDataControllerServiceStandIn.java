// Stand-in for the business apps' base data controller service: the extra fuzzy search columns
// of each base data entity are kept in this process.
package kd.bos.base;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.field.events.AddFuzzySearchEvent;

/**
 * Answers the columns that controllers add to an entity's fuzzy search, as kept.
 */
public class BaseDataControllerServiceStandIn implements BaseDataControllerService {

	private static final Map<String, List<Object[]>> COLUMNS = new ConcurrentHashMap<>();

	@Override
	public AddFuzzySearchEvent addFuzzySearchField(String entityNumber) {
		AddFuzzySearchEvent event = new AddFuzzySearchEvent();
		List<Object[]> columns = COLUMNS.get(entityNumber);
		if (columns != null) {
			for (Object[] column : columns) {
				event.addItem((String) column[0], (String) column[1], (Float) column[2]);
			}
		}
		return event;
	}
}
