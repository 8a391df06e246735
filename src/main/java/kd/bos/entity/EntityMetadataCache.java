package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Cache of the runtime entity types by entity number. Types are read once from the "entity"
 * member of the entity's metadata file ({@link EntityMetadataReader}) and kept.
 */
public class EntityMetadataCache {

	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	private EntityMetadataCache() {
	}

	/**
	 * The runtime type of the entity, or null when the metadata store has none.
	 */
	public static MainEntityType getDataEntityType(String entityNumber) {
		if (entityNumber == null || entityNumber.isEmpty()) {
			return null;
		}
		MainEntityType type = TYPES.get(entityNumber);
		if (type == null) {
			type = EntityMetadataReader.read(entityNumber);
			if (type != null) {
				TYPES.put(entityNumber, type);
			}
		}
		return type;
	}

	/**
	 * A type of the entity that holds at least the given properties (dotted names refer to
	 * properties of referenced entities). The full type serves, since it holds every property.
	 */
	public static DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties) {
		return getDataEntityType(entityNumber);
	}

	/**
	 * The app with the given id, or null.
	 */
	public static AppInfo getAppInfo(String appId) {
		return AppMetadataCache.getAppInfoById(appId);
	}
}
