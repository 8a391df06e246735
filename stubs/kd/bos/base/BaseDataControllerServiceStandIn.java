// Stand-in for the business apps' base data controller service: the extra fuzzy search columns
// of each base data entity are kept in this process and set with addFuzzySearchColumn.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.field.events.AddFuzzySearchEvent;

/**
 * Answers the columns that controllers add to an entity's fuzzy search; none unless added.
 */
public class BaseDataControllerServiceStandIn implements BaseDataControllerService {

	private static final Map<String, List<Object[]>> COLUMNS = new ConcurrentHashMap<>();

	/**
	 * Adds a column (field key, caption, width) to the fuzzy search of the entity.
	 */
	public void addFuzzySearchColumn(String entityNumber, String key, String caption, float width) {
		COLUMNS.computeIfAbsent(entityNumber, k -> new ArrayList<>()).add(new Object[] { key, caption, width });
	}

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
