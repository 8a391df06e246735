package kd.bos.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityDataStore;
import kd.bos.orm.query.QFilter;

/**
 * Reads business data from the in-process store by primary key or by filter. The "cache" reads
 * return the stored objects keyed by their primary keys (in the order asked, missing ones
 * left out); {@link #load} and {@link #loadSingle} return copies that the caller may change.
 */
public class BusinessDataReader {

	private BusinessDataReader() {
	}

	public static Map<Object, DynamicObject> loadFromCache(Object[] pks, IDataEntityType type) {
		return loadFromCache(pks, type, true);
	}

	public static Map<Object, DynamicObject> loadFromCache(Object[] pks, IDataEntityType type,
			boolean loadReferenceData) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		if (pks == null) {
			return result;
		}
		for (Object pk : pks) {
			DynamicObject obj = EntityDataStore.get(type.getName(), pk);
			if (obj != null) {
				result.put(obj.getPkValue(), obj);
			}
		}
		return result;
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
		return loadFromCache(entityName, null, filters);
	}

	/**
	 * The stored objects of the entity that meet all filters; all properties are loaded.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
			QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject obj : EntityDataStore.getAll(entityName)) {
			if (meets(obj, filters)) {
				result.put(obj.getPkValue(), obj);
			}
		}
		return result;
	}

	public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
		return loadFromCache(type.getName(), null, filters);
	}

	/**
	 * A copy of the stored object, or null when there is none.
	 */
	public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
		DynamicObject obj = EntityDataStore.get(type.getName(), pk);
		return obj == null ? null : EntityDataStore.copy(obj);
	}

	/**
	 * Copies of the stored objects in the order of the keys; missing ones are left out.
	 */
	public static DynamicObject[] load(Object[] pks, DynamicObjectType type, boolean loadReferenceData) {
		List<DynamicObject> result = new ArrayList<>();
		if (pks != null) {
			for (Object pk : pks) {
				DynamicObject obj = EntityDataStore.get(type.getName(), pk);
				if (obj != null) {
					result.add(EntityDataStore.copy(obj));
				}
			}
		}
		return result.toArray(new DynamicObject[0]);
	}

	private static boolean meets(DynamicObject obj, QFilter[] filters) {
		if (filters != null) {
			for (QFilter filter : filters) {
				if (filter != null && !filter.test(obj)) {
					return false;
				}
			}
		}
		return true;
	}
}
