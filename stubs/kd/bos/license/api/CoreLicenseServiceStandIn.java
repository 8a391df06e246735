// Stand-in for the licence micro-service. It holds no licence: the product mode is the plain
// one (0), never an ultimate mode (2 or 4), so no licence check can pass.
package kd.bos.license.api;

/**
 * A licence service without any licence.
 */
public class CoreLicenseServiceStandIn implements ICoreLicenseService {

	private static final int UNLICENSED_MODE = 0;

	@Override
	public int getModeType() {
		return UNLICENSED_MODE;
	}
}
