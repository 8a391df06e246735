package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Reads base data records as {@link BaseData} (primary key, number, name).
 */
public class BaseDataQuery {
	private static final String PARENT = "parent";

	private BaseDataQuery() {
	}

	/**
	 * The records of the base data entity that match the filters. For tree base data the
	 * parent's primary key is read as well.
	 */
	public static List<BaseData> queryBaseDataOrBizBaseData(BasedataEntityType entityType, QFilter[] filters,
			boolean isTree) {
		Map<Object, DynamicObject> rows = BusinessDataReader.loadFromCache(entityType, filters);
		String numberKey = entityType.getNumberProperty();
		String nameKey = entityType.getNameProperty();
		boolean hasParent = isTree && entityType.getProperties().containsKey(PARENT);
		List<BaseData> result = new ArrayList<>(rows.size());
		for (DynamicObject row : rows.values()) {
			String number = numberKey == null ? null : row.getString(numberKey);
			Object name = nameKey == null ? null : row.get(nameKey);
			Object parentId = null;
			if (hasParent) {
				Object parent = row.get(PARENT);
				parentId = parent instanceof DynamicObject ? ((DynamicObject) parent).getPkValue() : parent;
			}
			result.add(new BaseData(row.getPkValue(), number, name == null ? null : name.toString(), parentId));
		}
		return result;
	}
}
