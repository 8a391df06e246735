package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Show parameter of a base data form (customers, materials, ...): a bill-like form that can also
 * be opened for one using organization.
 */
public class BaseShowParameter extends BillShowParameter {
	private static final long serialVersionUID = -6712046838283947071L;

	private long useOrgId;

	/**
	 * The organization that uses the base data on this page, or 0.
	 */
	@SimplePropertyAttribute
	public long getUseOrgId() {
		return useOrgId;
	}

	public void setUseOrgId(long useOrgId) {
		this.useOrgId = useOrgId;
	}
}
