package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * A property of a bean type holding a collection of nested beans of the declared item class.
 */
public class CollectionProperty extends ClrProperty implements ICollectionProperty {

	private final Class<?> itemClass;

	public CollectionProperty(String name, DataEntityType parent, Method getter, Method setter, Class<?> itemClass) {
		super(name, parent, getter, setter);
		this.itemClass = itemClass;
	}

	/**
	 * The declared class of the items.
	 */
	public Class<?> getItemClass() {
		return itemClass;
	}

	@Override
	public DataEntityType getItemType() {
		return OrmUtils.getDataEntityType(itemClass);
	}
}
