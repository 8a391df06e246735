package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TimeProp;

/**
 * A field that can be filtered on, given by a key such as "billno", "org.name" or
 * "entryentity.qty". The key is resolved on the main entity: entries are stepped into, and after
 * a base data field the next part names a property of the base data.
 */
public class FilterField {

	/** Compare group of field-to-field operators. */
	public static final String FIELD_COMPARE_GROUP = "9";

	private final MainEntityType mainType;
	private final String fieldName;
	private final IDataEntityProperty fieldProp;
	private final IDataEntityProperty srcFieldProp;
	private final IDataEntityProperty latestParent;
	private final List<IDataEntityProperty> refProps;
	private String compareGroupID;
	private List<CompareType> compareTypes;
	private final List<CompareType> customCompareTypes = new ArrayList<>();

	private FilterField(MainEntityType mainType, String fieldName, List<IDataEntityProperty> path) {
		this.mainType = mainType;
		this.fieldName = fieldName;
		this.refProps = path;
		this.fieldProp = path.get(path.size() - 1);
		IDataEntityProperty src = null;
		IDataEntityProperty parent = null;
		for (int i = 0; i < path.size(); i++) {
			IDataEntityProperty prop = path.get(i);
			if (src == null && !(prop instanceof ICollectionProperty)) {
				src = prop;
			}
			if (i < path.size() - 1 && prop instanceof IComplexProperty) {
				parent = prop;
			}
		}
		this.srcFieldProp = src == null ? fieldProp : src;
		this.latestParent = parent == null && fieldProp instanceof IComplexProperty ? fieldProp : parent;
		this.compareGroupID = buildCompareGroupID();
	}

	/**
	 * The filter field of the key on the entity, or null when the key does not lead to a
	 * property (for example an operation or group column of a list).
	 */
	public static FilterField create(MainEntityType mainType, String fieldName) {
		if (mainType == null || fieldName == null || fieldName.trim().isEmpty()) {
			return null;
		}
		String[] parts = fieldName.trim().split("\\.");
		List<IDataEntityProperty> path = new ArrayList<>(parts.length);
		IDataEntityType current = mainType;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			IDataEntityProperty prop;
			if (i == 0) {
				prop = mainType.findProperty(part);
			} else {
				prop = current == null || current.getProperties() == null ? null : current.getProperties().get(part);
			}
			if (prop == null) {
				return null;
			}
			path.add(prop);
			if (prop instanceof ICollectionProperty) {
				current = ((ICollectionProperty) prop).getItemType();
			} else if (prop instanceof IComplexProperty) {
				current = ((IComplexProperty) prop).getComplexType();
			} else if (i < parts.length - 1) {
				// A simple property cannot have a sub-property.
				return null;
			}
		}
		IDataEntityProperty last = path.get(path.size() - 1);
		if (last instanceof ICollectionProperty) {
			return null;
		}
		return new FilterField(mainType, fieldName.trim(), path);
	}

	/** The key the field was created from. */
	public String getFieldName() {
		return fieldName;
	}

	public MainEntityType getMainType() {
		return mainType;
	}

	/** The property the key ends at. */
	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	/** The field of the entity (or of one of its entries) the key starts from. */
	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	/** Key of {@link #getSrcFieldProp()}. */
	public String getSrcFieldKey() {
		return srcFieldProp.getName();
	}

	/**
	 * The last base data field passed on the way to the property; the field itself when the key
	 * names a base data field; null for plain fields.
	 */
	public IDataEntityProperty getLatestParent() {
		return latestParent;
	}

	/** The properties along the key, entries included. */
	public List<IDataEntityProperty> getRefProps() {
		return refProps;
	}

	/** The caption: captions along the key joined by ".", entries left out. */
	public String getCaption() {
		StringBuilder caption = new StringBuilder();
		for (IDataEntityProperty prop : refProps) {
			if (prop instanceof ICollectionProperty) {
				continue;
			}
			if (caption.length() > 0) {
				caption.append('.');
			}
			caption.append(prop.getDisplayName() == null || prop.getDisplayName().toString() == null
					|| prop.getDisplayName().toString().isEmpty() ? prop.getName() : prop.getDisplayName().toString());
		}
		return caption.toString();
	}

	/** Comma-separated compare groups of the field, see {@link CompareTypeEnum}. */
	public String getCompareGroupID() {
		return compareGroupID;
	}

	public void setCompareGroupID(String compareGroupID) {
		this.compareGroupID = compareGroupID == null ? "" : compareGroupID;
	}

	/**
	 * The live list of compare operators offered; built from the compare groups on first use.
	 */
	public List<CompareType> getCompareTypes() {
		if (compareTypes == null) {
			compareTypes = CompareTypeEnum.getCompareTypesByGroups(compareGroupID);
		}
		return compareTypes;
	}

	public void setCompareTypes(List<CompareType> compareTypes) {
		this.compareTypes = compareTypes == null ? new ArrayList<>() : compareTypes;
	}

	/** The live list of extra operators defined for this field. */
	public List<CompareType> getCustomCompareTypes() {
		return customCompareTypes;
	}

	/** The offered or custom operator with this id, or null. */
	public CompareType getCompareType(String id) {
		if (id == null) {
			return null;
		}
		for (CompareType type : getCompareTypes()) {
			if (id.equals(type.getId())) {
				return type;
			}
		}
		for (CompareType type : customCompareTypes) {
			if (id.equals(type.getId())) {
				return type;
			}
		}
		return null;
	}

	/** The items of a combo field; empty for other fields. */
	public List<ValueMapItem> getComboItems() {
		if (fieldProp instanceof ComboProp && ((ComboProp) fieldProp).getComboItems() != null) {
			return new ArrayList<>(((ComboProp) fieldProp).getComboItems());
		}
		return new ArrayList<>();
	}

	/**
	 * The editor type of a filter on this field: the property's own choice when it has one,
	 * otherwise derived from its value type.
	 */
	public String getFilterControlType() {
		if (fieldProp instanceof IFieldHandle) {
			return ((IFieldHandle) fieldProp).getFilterControlType();
		}
		switch (getValueKind()) {
			case NUMBER:
				return "number";
			case DATE:
				return "date";
			case TIME:
				return "time";
			case COMBO:
				return "combo";
			case BOOLEAN:
				return "checkbox";
			case BASEDATA:
				return "basedata";
			default:
				return "text";
		}
	}

	/** Kinds of values the field holds. */
	enum ValueKind {
		TEXT, NUMBER, DATE, TIME, COMBO, BOOLEAN, BASEDATA
	}

	ValueKind getValueKind() {
		if (fieldProp instanceof ComboProp) {
			return ValueKind.COMBO;
		}
		if (fieldProp instanceof BooleanProp) {
			return ValueKind.BOOLEAN;
		}
		if (fieldProp instanceof TimeProp) {
			return ValueKind.TIME;
		}
		if (fieldProp instanceof DateTimeProp) {
			return ValueKind.DATE;
		}
		if (fieldProp instanceof IComplexProperty) {
			return ValueKind.BASEDATA;
		}
		Class<?> type = fieldProp.getPropertyType();
		if (type == null) {
			return ValueKind.TEXT;
		}
		if (type == Boolean.class || type == boolean.class) {
			return ValueKind.BOOLEAN;
		}
		if (Date.class.isAssignableFrom(type)) {
			return ValueKind.DATE;
		}
		if (Number.class.isAssignableFrom(type) || type == int.class || type == long.class || type == short.class
				|| type == double.class || type == float.class || type == BigDecimal.class || type == BigInteger.class) {
			return ValueKind.NUMBER;
		}
		return ValueKind.TEXT;
	}

	private String buildCompareGroupID() {
		Set<String> groups = new LinkedHashSet<>();
		switch (getValueKind()) {
			case NUMBER:
				groups.add("1");
				break;
			case DATE:
				groups.add("2");
				break;
			case TIME:
				groups.add("7");
				break;
			case COMBO:
				groups.add("3");
				break;
			case BOOLEAN:
				groups.add("5");
				break;
			case BASEDATA:
				groups.add("4");
				if (fieldProp instanceof OrgProp) {
					groups.add("6");
				}
				break;
			default:
				groups.add("0");
				break;
		}
		return String.join(",", groups);
	}
}
