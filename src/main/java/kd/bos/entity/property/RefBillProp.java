package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * A field that refers to a bill of another form; the value is the referenced bill record. Without
 * a type set, the type of the records is the bill entity's runtime type, read when first asked for.
 */
public class RefBillProp extends DynamicComplexProperty implements IRefBillField, IFieldHandle {

	private String billEntityId;

	private String orgProp;

	@Override
	@SimplePropertyAttribute
	public String getBillEntityId() {
		return billEntityId;
	}

	public void setBillEntityId(String billEntityId) {
		this.billEntityId = billEntityId;
	}

	@Override
	@SimplePropertyAttribute
	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	/**
	 * The type of the referenced bills: the one set, else the runtime type of the bill entity
	 * (null when it has none).
	 */
	@Override
	public IDataEntityType getComplexType() {
		IDataEntityType type = super.getComplexType();
		if (type == null && billEntityId != null && !billEntityId.isEmpty()) {
			type = EntityMetadataCache.getDataEntityType(billEntityId);
			if (type != null) {
				setComplexType((DynamicObjectType) type);
			}
		}
		return type;
	}
}
