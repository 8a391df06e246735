package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/**
 * A field that refers to a bill of another form; the value is the referenced bill record.
 */
public class RefBillProp extends DynamicComplexProperty implements IRefBillField, IFieldHandle {

	private String billEntityId;

	private String orgProp;

	@Override
	public String getBillEntityId() {
		return billEntityId;
	}

	public void setBillEntityId(String billEntityId) {
		this.billEntityId = billEntityId;
	}

	@Override
	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}
}
