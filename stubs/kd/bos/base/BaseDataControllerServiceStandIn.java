// Stand-in for the business apps' base data controller service: the extra fuzzy search columns
// of each base data entity are read from the file fuzzysearchcolumns.json beside this class, by
// entity number.
package kd.bos.base;

import java.io.IOException;
import java.io.InputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.field.events.AddFuzzySearchEvent;

/**
 * Answers the columns (key, caption, width) that controllers add to an entity's fuzzy search, as
 * listed in the file.
 */
public class BaseDataControllerServiceStandIn implements BaseDataControllerService {

	private static final JSONObject COLUMNS = read();

	private static JSONObject read() {
		try (InputStream in = BaseDataControllerServiceStandIn.class.getResourceAsStream("fuzzysearchcolumns.json")) {
			return JSON.parseObject(in, JSONObject.class);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read fuzzysearchcolumns.json", e);
		}
	}

	@Override
	public AddFuzzySearchEvent addFuzzySearchField(String entityNumber) {
		AddFuzzySearchEvent event = new AddFuzzySearchEvent();
		JSONArray columns = COLUMNS.getJSONArray(entityNumber);
		if (columns != null) {
			for (int i = 0; i < columns.size(); i++) {
				JSONObject column = columns.getJSONObject(i);
				event.addItem(column.getString("key"), column.getString("caption"), column.getFloatValue("width"));
			}
		}
		return event;
	}
}
