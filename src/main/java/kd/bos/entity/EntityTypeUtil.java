package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Helpers over entity types: key fields of the entities, display properties of base data
 * fields, and the field-to-field compare types of filters.
 */
public class EntityTypeUtil {

	private EntityTypeUtil() {
	}

	/**
	 * The primary key field of each entity of the type (header, entries, sub entries) by entity
	 * name; empty for null.
	 */
	public static Map<String, String> getKeyFields(MainEntityType entityType) {
		Map<String, String> keyFields = new HashMap<>();
		if (entityType == null) {
			return keyFields;
		}
		for (Map.Entry<String, EntityType> entity : entityType.getAllEntities().entrySet()) {
			ISimpleProperty pk = entity.getValue().getPrimaryKey();
			if (pk != null) {
				keyFields.put(entity.getKey(), pk.getName());
			}
		}
		return keyFields;
	}

	/**
	 * The display properties of a base data field (its display prop setting split at commas; the
	 * name field of the base data when none is set); null for other properties and null.
	 */
	public static String[] getBasedataDisplayProps(IDataEntityProperty property) {
		IDataEntityProperty prop = property;
		if (prop instanceof MulBasedataProp) {
			prop = ((MulBasedataProp) prop).getRefBaseProp();
		}
		if (!(prop instanceof BasedataProp)) {
			return null;
		}
		BasedataProp basedataProp = (BasedataProp) prop;
		List<String> props = new ArrayList<>();
		String displayProp = basedataProp.getDisplayProp();
		if (displayProp != null) {
			for (String item : displayProp.split(",")) {
				if (!item.trim().isEmpty()) {
					props.add(item.trim());
				}
			}
		}
		if (props.isEmpty()) {
			IDataEntityType type = basedataProp.getComplexType();
			if (type instanceof BasedataEntityType && ((BasedataEntityType) type).getNameProperty() != null) {
				props.add(((BasedataEntityType) type).getNameProperty());
			}
		}
		return props.toArray(new String[0]);
	}

	/**
	 * Adds the field-to-field compare types (equal to field, greater than field ...) that the
	 * list lacks, or with {@code fieldCompare} false removes them. Returns the list.
	 */
	public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean fieldCompare) {
		List<CompareType> result = compareTypes == null ? new ArrayList<>() : compareTypes;
		Set<String> fieldCompareIds = new HashSet<>();
		for (CompareTypeEnum item : CompareTypeEnum.values()) {
			if (item.isFieldCompare()) {
				fieldCompareIds.add(item.getId());
			}
		}
		if (!fieldCompare) {
			result.removeIf(type -> type != null && fieldCompareIds.contains(type.getId()));
			return result;
		}
		Set<String> present = new HashSet<>();
		for (CompareType type : result) {
			if (type != null) {
				present.add(type.getId());
			}
		}
		for (CompareTypeEnum item : CompareTypeEnum.values()) {
			if (item.isFieldCompare() && !present.contains(item.getId())) {
				result.add(item.toCompareType());
			}
		}
		return result;
	}
}
