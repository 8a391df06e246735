package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * A dynamic property holding one nested or referenced {@link DynamicObject}.
 */
public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {

	private DynamicObjectType complexType;

	public DynamicComplexProperty() {
		setPropertyType(DynamicObject.class);
	}

	public DynamicComplexProperty(String name, DynamicObjectType complexType) {
		super(name, DynamicObject.class);
		this.complexType = complexType;
	}

	@Override
	public IDataEntityType getComplexType() {
		return complexType;
	}

	/**
	 * The type of the nested data entity as a dynamic object type.
	 */
	public DynamicObjectType getDynamicComplexPropertyType() {
		return (DynamicObjectType) getComplexType();
	}

	public void setComplexType(DynamicObjectType complexType) {
		this.complexType = complexType;
	}
}
