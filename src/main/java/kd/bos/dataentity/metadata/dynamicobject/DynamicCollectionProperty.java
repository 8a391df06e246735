package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;

/**
 * A dynamic property holding a {@link DynamicObjectCollection} (the rows of an entry). The
 * collection is created empty the first time it is read.
 */
public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {

	private DynamicObjectType itemType;

	public DynamicCollectionProperty() {
		setPropertyType(DynamicObjectCollection.class);
	}

	public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
		super(name, DynamicObjectCollection.class);
		this.itemType = itemType;
	}

	/**
	 * The type of the rows; read from metadata as a nested type.
	 */
	@Override
	@ComplexPropertyAttribute
	public DynamicObjectType getItemType() {
		return itemType;
	}

	/**
	 * The item type as a dynamic object type.
	 */
	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}

	public void setItemType(DynamicObjectType itemType) {
		this.itemType = itemType;
	}

	@Override
	public Object getValue(Object dataEntity) {
		if (dataEntity == null) {
			return null;
		}
		DynamicObject obj = (DynamicObject) dataEntity;
		Object value = obj.get(this);
		if (value == null) {
			value = new DynamicObjectCollection(itemType, obj);
			obj.set(this, value);
		}
		return value;
	}
}
