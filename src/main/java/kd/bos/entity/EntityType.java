package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Runtime type of an entity of a form (its header or one of its entries): a dynamic object type
 * that can also find properties nested in its entries.
 */
public class EntityType extends DynamicObjectType {

	/**
	 * The own property of that name, or null.
	 */
	@Override
	public DynamicProperty getProperty(String name) {
		Object prop = super.getProperty(name);
		return prop instanceof DynamicProperty ? (DynamicProperty) prop : null;
	}

	/**
	 * Finds a property by name, first among the own properties, then in the item types of the
	 * entries (depth first). Returns null when no entity holds a property of that name.
	 */
	public IDataEntityProperty findProperty(String name) {
		if (name == null) {
			return null;
		}
		return findProperty(this, name, new ArrayList<>());
	}

	private static IDataEntityProperty findProperty(IDataEntityType type, String name, List<IDataEntityType> seen) {
		if (type == null || type.getProperties() == null || seen.contains(type)) {
			return null;
		}
		seen.add(type);
		for (IDataEntityProperty prop : type.getProperties()) {
			if (name.equalsIgnoreCase(prop.getName())) {
				return prop;
			}
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ICollectionProperty) {
				IDataEntityProperty found = findProperty(((ICollectionProperty) prop).getItemType(), name, seen);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
