package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Cache of the runtime entity types by entity number. Types are read once through the loader and
 * kept; {@link #removeDataEntityType} drops one so it is read again. The loader reads the
 * "entity" member of the entity's metadata file ({@link EntityMetadataReader}) unless another
 * one is set with {@link #setLoader}.
 */
public class EntityMetadataCache {

	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	private static final Function<String, MainEntityType> DEFAULT_LOADER = EntityMetadataReader::read;

	private static volatile Function<String, MainEntityType> loader = DEFAULT_LOADER;

	private EntityMetadataCache() {
	}

	/**
	 * Sets how an entity type is read from the metadata store (the entity number is passed in;
	 * null means not found); null restores the reader of the metadata files. Clears the cache.
	 */
	public static void setLoader(Function<String, MainEntityType> entityTypeLoader) {
		loader = entityTypeLoader == null ? DEFAULT_LOADER : entityTypeLoader;
		TYPES.clear();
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
			type = loader.apply(entityNumber);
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
	 * Drops the cached type of the entity.
	 */
	public static void removeDataEntityType(String entityNumber) {
		if (entityNumber != null) {
			TYPES.remove(entityNumber);
		}
	}

	/**
	 * The app with the given id, or null.
	 */
	public static AppInfo getAppInfo(String appId) {
		return AppMetadataCache.getAppInfoById(appId);
	}
}
