package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityDataStore;

/**
 * Business data reads for the form layer.
 */
public class CoreBusinessDataServiceHelper {

	private CoreBusinessDataServiceHelper() {
	}

	/**
	 * The cached object of the entity with that primary key, or null. All properties are loaded,
	 * so the selected ones are among them.
	 */
	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
		return EntityDataStore.get(entityName, pk);
	}
}
