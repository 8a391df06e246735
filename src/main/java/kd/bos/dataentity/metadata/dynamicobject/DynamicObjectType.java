package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Type of {@link DynamicObject}s: a name, an ordered set of {@link DynamicProperty}s (each knows
 * its ordinal in this type), the primary key property and the parent type (for entry types).
 */
public class DynamicObjectType implements IDataEntityType {

	private String name;

	private String alias;

	private LocaleString displayName;

	private DynamicObjectType parent;

	private ISimpleProperty primaryKey;

	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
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

	/**
	 * The type that holds this one (the header type of an entry type), or null.
	 */
	@Override
	public DynamicObjectType getParent() {
		return parent;
	}

	public void setParent(DynamicObjectType parent) {
		this.parent = parent;
	}

	@Override
	@CollectionPropertyAttribute(collectionItemPropertyType = DynamicProperty.class)
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	/**
	 * The dynamic property of that name, or null.
	 */
	public DynamicProperty getProperty(String name) {
		IDataEntityProperty prop = properties.get(name);
		return prop instanceof DynamicProperty ? (DynamicProperty) prop : null;
	}

	@Override
	public ISimpleProperty getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(ISimpleProperty primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Adds a property at the end: it gets this type as parent and its ordinal. A simple property
	 * flagged as primary key becomes the primary key of this type. A collection property whose
	 * item type has no parent gets this type as the parent of its item type.
	 */
	public <T extends IDataEntityProperty> T addProperty(T property) {
		if (property instanceof DynamicProperty) {
			DynamicProperty dp = (DynamicProperty) property;
			dp.setParent(this);
			dp.setOrdinal(properties.size());
			if (dp instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) dp).isPrimaryKey()) {
				primaryKey = (DynamicSimpleProperty) dp;
			}
			if (dp instanceof DynamicCollectionProperty) {
				DynamicObjectType itemType = ((DynamicCollectionProperty) dp).getDynamicCollectionItemPropertyType();
				if (itemType != null && itemType.getParent() == null && itemType != this) {
					itemType.setParent(this);
				}
			}
		}
		properties.add(property);
		return property;
	}

	/**
	 * Adds a simple property of that name and value type.
	 */
	public DynamicSimpleProperty registerSimpleProperty(String name, Class<?> propertyType) {
		return addProperty(new DynamicSimpleProperty(name, propertyType));
	}

	@Override
	public DynamicObject createInstance() {
		return new DynamicObject(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
