package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/**
 * A field that refers to several base data records. Its value is a collection of link rows;
 * each row holds one record in the base data field {@link #getRefBaseProp()} and its primary
 * key in the field named {@link #getRefIdProp()}.
 */
public class MulBasedataProp extends DynamicCollectionProperty implements IBasedataField, IFieldHandle {

	private String refBasePropName = "fbasedataid";

	private String refIdPropName = "fbasedataid_id";

	private String orgProp;

	/**
	 * Key of the field of the link rows that holds the record's primary key.
	 */
	public String getRefIdProp() {
		return refIdPropName;
	}

	public void setRefIdProp(String refIdPropName) {
		this.refIdPropName = refIdPropName;
	}

	@SimplePropertyAttribute
	public String getRefBasePropName() {
		return refBasePropName;
	}

	public void setRefBasePropName(String refBasePropName) {
		this.refBasePropName = refBasePropName;
	}

	/**
	 * The base data field of the link rows, or null when the row type has none.
	 */
	public IDataEntityProperty getRefBaseProp() {
		IDataEntityType itemType = getItemType();
		if (itemType == null || itemType.getProperties() == null) {
			return null;
		}
		return itemType.getProperties().get(refBasePropName);
	}

	@Override
	public String getBaseEntityId() {
		IDataEntityProperty refBaseProp = getRefBaseProp();
		return refBaseProp instanceof BasedataProp ? ((BasedataProp) refBaseProp).getBaseEntityId() : null;
	}

	@Override
	@SimplePropertyAttribute
	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}
}
