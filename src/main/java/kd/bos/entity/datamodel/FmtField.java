package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A field whose display format is computed per row: the field's property, the key of the
 * control that shows it, and the property its format depends on (the currency field of an
 * amount, the org field that gives a date-time its time zone), or null.
 */
public class FmtField {

	private final IDataEntityProperty property;

	private final String key;

	private final String relProp;

	public FmtField(IDataEntityProperty property, String key, String relProp) {
		this.property = property;
		this.key = key;
		this.relProp = relProp;
	}

	/**
	 * The formatted field's property.
	 */
	public IDataEntityProperty getProperty() {
		return property;
	}

	/**
	 * The key of the control (column) that shows the field.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * The name of the property the format depends on, or null.
	 */
	public String getRelProp() {
		return relProp;
	}
}
