package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A property of a data entity type: its name, caption, owner type, value type and value access.
 */
public interface IDataEntityProperty {

	String getName();

	LocaleString getDisplayName();

	/**
	 * The type that declares this property.
	 */
	IDataEntityType getParent();

	/**
	 * Java type of the values of this property.
	 */
	Class<?> getPropertyType();

	/**
	 * Storage alias (column name) of the property; may be null.
	 */
	String getAlias();

	/**
	 * Reads the value of this property from a data entity.
	 */
	Object getValue(Object dataEntity);

	/**
	 * Writes the value of this property into a data entity.
	 */
	void setValue(Object dataEntity, Object value);

	/**
	 * Reads the value without any side work (no default creation or conversion).
	 */
	Object getValueFast(Object dataEntity);

	/**
	 * Writes the value without any side work.
	 */
	void setValueFast(Object dataEntity, Object value);
}
