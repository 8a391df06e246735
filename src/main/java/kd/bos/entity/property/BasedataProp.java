package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;

/**
 * A field that refers to one base data record. The value is the referenced record (a dynamic
 * object of the base data type); the field names the base data entity, the list layout used to
 * pick records, the properties shown and the org field that controls the records offered.
 * Without a type set, the type of the records is the base data entity's runtime type, read
 * when first asked for.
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
	 * The type of the referenced records: the one set, else the runtime type of the base data
	 * entity (null when it has none).
	 */
	@Override
	public IDataEntityType getComplexType() {
		IDataEntityType type = super.getComplexType();
		if (type == null && baseEntityId != null && !baseEntityId.isEmpty()) {
			type = EntityMetadataCache.getDataEntityType(baseEntityId);
			if (type != null) {
				setComplexType((DynamicObjectType) type);
			}
		}
		return type;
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
