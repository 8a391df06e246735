package kd.bos.db.privacy;

import kd.bos.exception.ErrorCode;

/**
 * Constants of the privacy (desensitization) rules.
 */
public class PrivacyDataConstant {

	/**
	 * Error code of a refused request to see the plain text of a masked field.
	 */
	public static final ErrorCode ERRORCODE = new ErrorCode("bos.privacy.nodecryptpermission",
			"No permission to view the plain text of field %s.");

	private PrivacyDataConstant() {
	}
}
