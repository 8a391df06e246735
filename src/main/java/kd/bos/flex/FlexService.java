package kd.bos.flex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * Reads which flex properties (dimensions) a base data record uses. The record's flex property
 * holds them: a multi-value field (rows that reference the flex property records), a single
 * reference, or a text of comma-separated ids.
 */
public final class FlexService {

	private FlexService() {
	}

	/**
	 * The ids of the flex properties used by the record {@code pkValue} of the base data entity,
	 * as held in its property {@code flexPropertyKey}; empty when the record, the property or the
	 * value is missing.
	 */
	public static List<Long> getBaseUseFlexProperties(String entityNumber, Object pkValue, String flexPropertyKey) {
		List<Long> ids = new ArrayList<>();
		if (entityNumber == null || pkValue == null || flexPropertyKey == null || flexPropertyKey.trim().isEmpty()) {
			return ids;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
		if (type == null || !type.getProperties().containsKey(flexPropertyKey)) {
			return ids;
		}
		Map<Object, DynamicObject> records = BusinessDataReader.loadFromCache(new Object[] {pkValue},
				(DynamicObjectType) type, false);
		DynamicObject record = records == null ? null : records.get(pkValue);
		if (record == null) {
			return ids;
		}
		collectIds(record.get(flexPropertyKey), ids);
		return ids;
	}

	private static void collectIds(Object value, List<Long> ids) {
		if (value == null) {
			return;
		}
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				collectIds(itemValue(item), ids);
			}
		} else if (value instanceof DynamicObject) {
			addId(((DynamicObject) value).getPkValue(), ids);
		} else if (value instanceof String) {
			for (String part : ((String) value).split(",")) {
				addId(part.trim(), ids);
			}
		} else {
			addId(value, ids);
		}
	}

	/**
	 * A row of a multi-value field references its record through "fbasedataid"; other rows
	 * stand for the record themselves.
	 */
	private static Object itemValue(Object item) {
		if (item instanceof DynamicObject) {
			DynamicObject row = (DynamicObject) item;
			if (row.getDataEntityType() != null && row.getDataEntityType().getProperties().containsKey("fbasedataid")) {
				Object ref = row.get("fbasedataid");
				if (ref != null) {
					return ref;
				}
				if (row.getDataEntityType().getProperties().containsKey("fbasedataid_id")) {
					return row.get("fbasedataid_id");
				}
				return null;
			}
			return row.getPkValue();
		}
		return item;
	}

	private static void addId(Object id, List<Long> ids) {
		if (id == null) {
			return;
		}
		Long value = null;
		if (id instanceof Number) {
			value = ((Number) id).longValue();
		} else {
			String text = id.toString().trim();
			if (!text.isEmpty()) {
				try {
					value = Long.parseLong(text);
				} catch (NumberFormatException e) {
					value = null;
				}
			}
		}
		if (value != null && !ids.contains(value)) {
			ids.add(value);
		}
	}
}
