/*
 * Describes one property of a dynamic object type: its name, alias, display name, value class,
 * default value, owning type and ordinal. DynamicObjectType.addProperty fills in the parent and
 * ordinal. Values are read and written through DynamicObject.get and set, with this property
 * object as the key.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property of a {@link DynamicObjectType}. The value lives in the {@link DynamicObject} at the
 * property's ordinal.
 */
public class DynamicProperty implements IDataEntityProperty {

	private String name;

	private String alias;

	private LocaleString displayName;

	private DynamicObjectType parent;

	/**
	 * Stays -1 until DynamicObjectType.addProperty sets it to the number of properties already in
	 * the type, so the first property added gets 0.
	 */
	private int ordinal = -1;

	/**
	 * Falls back to Object.class, both for the no-argument constructor and when the two-argument
	 * constructor is given a null class.
	 */
	private Class<?> propertyType = Object.class;

	private Object defaultValue;

	public DynamicProperty() {
	}

	public DynamicProperty(String name, Class<?> propertyType) {
		this.name = name;
		if (propertyType != null) {
			this.propertyType = propertyType;
		}
	}

	@Override
	@SimplePropertyAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	@SimplePropertyAttribute
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	@SimplePropertyAttribute
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public DynamicObjectType getParent() {
		return parent;
	}

	public void setParent(DynamicObjectType parent) {
		this.parent = parent;
	}

	/**
	 * Position of the value in a data entity of the parent type.
	 */
	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	/**
	 * Value a new data entity gets for this property; may be null.
	 */
	@SimplePropertyAttribute
	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Object getValue(Object dataEntity) {
		// Subclasses may override this but not the fast path. DynamicCollectionProperty, for
		// example, creates and stores an empty collection here, while getValueFast returns the
		// stored null.
		return getValueFast(dataEntity);
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		setValueFast(dataEntity, value);
	}

	@Override
	public Object getValueFast(Object dataEntity) {
		// A null data entity reads as null, with no cast attempted.
		if (dataEntity == null) {
			return null;
		}
		return ((DynamicObject) dataEntity).get(this);
	}

	@Override
	public void setValueFast(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(this, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
