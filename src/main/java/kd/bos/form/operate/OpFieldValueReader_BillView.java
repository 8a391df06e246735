/*
 * Reads the main organization and bill number from the record currently loaded in a bill view's
 * model, using field keys taken from the entity type at construction.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;

class OpFieldValueReader_BillView extends OpFieldValueReader_FormView {
	String billNoFieldKey = null;
	String mainOrgFieldKey = null;

	public OpFieldValueReader_BillView(IFormView view) {
		super(view);
		MainEntityType entityType = view.getModel().getDataEntityType();
		// With no entity type both keys stay null, so getMainOrg returns 0 and getBillNo returns
		// null.
		if (entityType != null) {
			this.entityNumber = entityType.getName();
			this.mainOrgFieldKey = entityType.getMainOrg();
			// Basedata types supply their number property as the bill number field; every other
			// type is cast to BillEntityType.
			if ((entityType instanceof BasedataEntityType))
				this.billNoFieldKey = ((BasedataEntityType) entityType).getNumberProperty();
			else
				this.billNoFieldKey = ((BillEntityType) entityType).getBillNo();
		}
	}

	/**
	 * pkValue is not used; the value always comes from the model's current record, and 0 means no
	 * org field or no org set.
	 */
	public long getMainOrg(Object pkValue) {
		if (StringUtils.isBlank(this.mainOrgFieldKey))
			return 0L;
		DynamicObject obj = (DynamicObject) this.view.getModel().getValue(this.mainOrgFieldKey);
		if (obj == null)
			return 0L;
		// Expects the organization's primary key to be a Long.
		return ((Long) obj.getPkValue()).longValue();
	}

	public String getBillNo(Object pkValue) {
		if (StringUtils.isBlank(this.billNoFieldKey))
			return null;
		return (String) this.view.getModel().getValue(this.billNoFieldKey);
	}
}
