package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataReader;
import kd.bos.entity.MainEntityType;

/**
 * A field that refers to one base data record. The value is the referenced record (a dynamic
 * object of the base data type); the field names the base data entity, the list layout used to
 * pick records, the properties shown and the org field that controls the records offered.
 * Without a type set, the type of the records is read from the base data entity's runtime
 * type when first asked for.
 */
public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldHandle {

	private String baseEntityId;

	private String layoutId;

	private String displayProp;

	private String orgProp;

	private boolean mustInput;

	@Override
	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/**
	 * Form id of the list layout used to pick records, or null for the entity's own list.
	 */
	@SimplePropertyAttribute
	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Comma separated properties of the base data that are shown, e.g. "number,name".
	 */
	@SimplePropertyAttribute
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	@Override
	@SimplePropertyAttribute
	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	@SimplePropertyAttribute
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	/**
	 * The type of the referenced records: the one set, else a copy of the runtime type of the
	 * base data entity (null when it has none) whose own base data fields refer to types of
	 * their entities' other fields only, so a type never holds itself (a parent field, say).
	 */
	@Override
	public IDataEntityType getComplexType() {
		IDataEntityType type = super.getComplexType();
		if (type == null) {
			type = referenceType(baseEntityId, true);
			if (type != null) {
				setComplexType((DynamicObjectType) type);
			}
		}
		return type;
	}

	/**
	 * A copy of the runtime type of the entity, or null. Its base data fields, entries included,
	 * get types without base data fields when {@code withReferences}, else they are left out.
	 */
	private static MainEntityType referenceType(String entityId, boolean withReferences) {
		MainEntityType type = EntityMetadataReader.read(entityId);
		if (type != null) {
			limitReferences(type, withReferences);
		}
		return type;
	}

	private static void limitReferences(DynamicObjectType type, boolean withReferences) {
		List<IDataEntityProperty> properties = new ArrayList<>(type.getProperties());
		type.getProperties().clear();
		for (IDataEntityProperty prop : properties) {
			if (prop instanceof BasedataProp) {
				if (!withReferences) {
					continue;
				}
				((BasedataProp) prop).setComplexType(referenceType(((BasedataProp) prop).getBaseEntityId(), false));
			} else if (prop instanceof DynamicCollectionProperty) {
				limitReferences(((DynamicCollectionProperty) prop).getItemType(), withReferences);
			}
			type.addProperty(prop);
		}
	}

	/**
	 * The type of the record this field refers to in the given data entity; the same for every
	 * row unless a subclass lets the row choose.
	 */
	public IDataEntityType getComplexType(Object dataEntity) {
		return getComplexType();
	}

	/**
	 * What an editor shows for a referenced record: {number, display text, edit search text}.
	 * The display text joins the values of the display properties other than the number (the
	 * name when none is set); the number is shown when it is the only display property. Returns
	 * null for no record and the value itself when it is no record.
	 */
	public Object getBindingBasedataValue(Object value, String displayProp) {
		if (!(value instanceof DynamicObject)) {
			return value;
		}
		DynamicObject record = (DynamicObject) value;
		String numberKey = "number";
		String nameKey = "name";
		if (record.getDataEntityType() instanceof BasedataEntityType) {
			BasedataEntityType type = (BasedataEntityType) record.getDataEntityType();
			if (type.getNumberProperty() != null) {
				numberKey = type.getNumberProperty();
			}
			if (type.getNameProperty() != null) {
				nameKey = type.getNameProperty();
			}
		}
		Object number = readPath(record, numberKey);
		String numberText = number == null ? "" : number.toString();
		List<String> shown = new ArrayList<>();
		String props = displayProp == null || displayProp.trim().isEmpty() ? nameKey : displayProp;
		boolean numberShown = false;
		for (String prop : props.split(",")) {
			String key = prop.trim();
			if (key.isEmpty()) {
				continue;
			}
			if (key.equalsIgnoreCase(numberKey)) {
				numberShown = true;
				continue;
			}
			Object shownValue = readPath(record, key);
			shown.add(shownValue == null ? "" : shownValue.toString());
		}
		String displayText = shown.isEmpty() && numberShown ? numberText : String.join(" ", shown);
		return new Object[] { numberText, displayText, numberText };
	}

	/**
	 * Reads a dotted property path ("group.name") from a record; null when a step is missing.
	 */
	static Object readPath(DynamicObject record, String path) {
		Object current = record;
		for (String step : path.split("\\.")) {
			if (!(current instanceof DynamicObject)) {
				return null;
			}
			DynamicObject obj = (DynamicObject) current;
			IDataEntityType type = obj.getDataEntityType();
			IDataEntityProperty prop = type == null || type.getProperties() == null ? null
					: type.getProperties().get(step);
			if (prop == null) {
				return null;
			}
			current = prop.getValue(obj);
		}
		return current;
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}
}
