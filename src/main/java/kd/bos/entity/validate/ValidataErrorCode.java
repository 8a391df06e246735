package kd.bos.entity.validate;

/**
 * Error codes that the form layer treats specially when it shows an operation result.
 */
public enum ValidataErrorCode {
	/** An attachment upload or check did not finish in time. */
	AttTimeout("AttTimeout");

	private final String code;

	ValidataErrorCode(String code) {
		this.code = code;
	}

	/**
	 * The code carried by {@code OperateErrorInfo.getErrorCode()}.
	 */
	public String getCode() {
		return code;
	}
}
