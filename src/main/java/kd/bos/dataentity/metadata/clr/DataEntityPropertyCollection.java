package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * The ordered properties of a data entity type; a list that also finds a property by name
 * (exact name first, then ignoring case).
 */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

	private static final long serialVersionUID = 1L;

	/**
	 * The property of that name, or null when there is none.
	 */
	public IDataEntityProperty get(String name) {
		if (name == null) {
			return null;
		}
		for (IDataEntityProperty prop : this) {
			if (name.equals(prop.getName())) {
				return prop;
			}
		}
		for (IDataEntityProperty prop : this) {
			if (name.equalsIgnoreCase(prop.getName())) {
				return prop;
			}
		}
		return null;
	}

	public boolean containsKey(String name) {
		return get(name) != null;
	}

	/**
	 * The collection properties (entries) of this level; with includeSubLevels, also those of the
	 * item types of these collections, depth first.
	 */
	public List<ICollectionProperty> getCollectionProperties(boolean includeSubLevels) {
		List<ICollectionProperty> result = new ArrayList<>();
		for (IDataEntityProperty prop : this) {
			if (prop instanceof ICollectionProperty) {
				ICollectionProperty collProp = (ICollectionProperty) prop;
				result.add(collProp);
				if (includeSubLevels && collProp.getItemType() != null
						&& collProp.getItemType().getProperties() != null
						&& collProp.getItemType().getProperties() != this) {
					result.addAll(collProp.getItemType().getProperties().getCollectionProperties(true));
				}
			}
		}
		return result;
	}
}
