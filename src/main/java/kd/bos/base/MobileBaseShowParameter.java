package kd.bos.base;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Show parameter of a base data form opened on a mobile client.
 */
public class MobileBaseShowParameter extends MobileBillShowParameter {
	private static final long serialVersionUID = 4103556326017337862L;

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
