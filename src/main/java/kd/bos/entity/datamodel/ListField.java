package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A field a list queries and shows: its key in the list (a dotted path such as
 * {@code entry.material.name} for fields below the header) and its property.
 */
public class ListField {

	private final String key;

	private final IDataEntityProperty fieldProp;

	public ListField(String key, IDataEntityProperty fieldProp) {
		this.key = key;
		this.fieldProp = fieldProp;
	}

	/**
	 * The key of the field in the list.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * The property of the field.
	 */
	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}
}
