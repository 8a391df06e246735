package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * A multi-class base data field: the entity referred to differs per row and is named by the
 * row's type field ({@link ItemClassTypeProp}).
 */
public class ItemClassProp extends BasedataProp {

	private String typePropName;

	/**
	 * Key of the type field that names the entity of each row.
	 */
	@SimplePropertyAttribute
	public String getTypePropName() {
		return typePropName;
	}

	public void setTypePropName(String typePropName) {
		this.typePropName = typePropName;
	}

	/**
	 * The type of the entity named by the type field of the given row; the declared type when
	 * the row names none.
	 */
	@Override
	public IDataEntityType getComplexType(Object dataEntity) {
		if (dataEntity instanceof DynamicObject && typePropName != null) {
			IDataEntityType rowType = ((DynamicObject) dataEntity).getDataEntityType();
			IDataEntityProperty typeProp = rowType == null || rowType.getProperties() == null ? null
					: rowType.getProperties().get(typePropName);
			Object entityId = typeProp == null ? null : typeProp.getValue(dataEntity);
			if (entityId instanceof String && !((String) entityId).isEmpty()) {
				MainEntityType type = EntityMetadataCache.getDataEntityType((String) entityId);
				if (type != null) {
					return type;
				}
			}
		}
		return getComplexType();
	}
}
