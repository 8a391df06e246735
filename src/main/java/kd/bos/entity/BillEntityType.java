package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Runtime type of a bill: a main entity with a bill number field, a bill status field and a bill
 * parameter form.
 */
public class BillEntityType extends MainEntityType {

	private String billNo;

	private String billStatus;

	private String billParameter;

	/**
	 * Key of the bill number field.
	 */
	@SimplePropertyAttribute
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/**
	 * Key of the bill status field.
	 */
	@SimplePropertyAttribute
	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	/**
	 * Form id of the bill parameter form.
	 */
	@SimplePropertyAttribute
	public String getBillParameter() {
		return billParameter;
	}

	public void setBillParameter(String billParameter) {
		this.billParameter = billParameter;
	}
}
