package kd.bos.entity.flex;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * Entity metadata of flex fields: the flex types and the entity type behind a flex field.
 */
public final class FlexEntityMetaUtils {

	/** System property that turns on the extra flex logging. */
	public static final String OUTLOG_PROPERTY = "bos.flex.outlog";

	private static final Map<Integer, FlexType> FLEX_TYPES = new ConcurrentHashMap<>();

	private FlexEntityMetaUtils() {
	}

	/**
	 * Whether callers write their extra flex diagnostics to the log; on when the system property
	 * {@value #OUTLOG_PROPERTY} is "true".
	 */
	public static boolean isOutLog() {
		return Boolean.parseBoolean(System.getProperty(OUTLOG_PROPERTY, "false"));
	}

	/** Registers (or replaces) a flex type. */
	public static void registerFlexType(FlexType flexType) {
		if (flexType != null) {
			FLEX_TYPES.put(flexType.getId(), flexType);
		}
	}

	/**
	 * The registered flex type; a type that was never registered has no own base data service,
	 * so the default service handles it.
	 */
	public static FlexType getFlexType(int id) {
		FlexType type = FLEX_TYPES.get(id);
		return type != null ? type : new FlexType(id, null, null);
	}

	/**
	 * The entity type of the flex field flexKey on the entity: the complex type the flex
	 * property refers to. Null when the entity has no such property or it refers to no entity.
	 * The flex type and property ids pick the same type here, because the flex properties live
	 * on that one type.
	 */
	public static MainEntityType getBasedataPropFlexEntityType(String entityName, String flexKey, int flexTypeId,
			List<Long> propertyIds) {
		if (entityName == null || flexKey == null) {
			return null;
		}
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
		if (entityType == null) {
			return null;
		}
		IDataEntityProperty prop = entityType.findProperty(flexKey);
		if (prop instanceof IComplexProperty) {
			IDataEntityType complexType = ((IComplexProperty) prop).getComplexType();
			if (complexType instanceof MainEntityType) {
				return (MainEntityType) complexType;
			}
		}
		return null;
	}
}
