/*
 * Adds primary-key, encryption and privacy-type flags to a dynamic property.
 * DynamicObjectType.addProperty makes a property flagged as primary key the primary key of the
 * type, and PrivacyCenterUtils reads the encrypt flag and the privacy type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * A dynamic property holding a plain value.
 */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

	/**
	 * Only takes effect on the type if set before addProperty; setting it later does not change
	 * the type's primary key.
	 */
	private boolean primaryKey;

	private boolean encrypt;

	/**
	 * PrivacyCenterUtils reads 0 as plain text, 1 as masked with click-to-view, and any other
	 * value as masked only.
	 */
	private int privacyType;

	public DynamicSimpleProperty() {
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType) {
		super(name, propertyType);
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType, boolean primaryKey) {
		super(name, propertyType);
		this.primaryKey = primaryKey;
	}

	@SimplePropertyAttribute
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	@Override
	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}
}
