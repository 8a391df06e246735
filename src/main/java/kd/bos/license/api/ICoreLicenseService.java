package kd.bos.license.api;

/**
 * The licence service: which product mode the installation is licensed for.
 */
public interface ICoreLicenseService {

	/**
	 * The licensed product mode; 2 and 4 are the ultimate modes.
	 */
	int getModeType();
}
