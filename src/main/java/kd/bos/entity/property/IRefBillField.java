package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property that refers to a bill of another form.
 */
public interface IRefBillField extends IDataEntityProperty {

	/**
	 * Number of the bill entity the field refers to.
	 */
	String getBillEntityId();

	/**
	 * Key of the org field whose value controls the bills offered, or null.
	 */
	String getOrgProp();
}
