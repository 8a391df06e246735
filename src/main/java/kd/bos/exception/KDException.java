package kd.bos.exception;

import java.util.IllegalFormatException;

/**
 * The platform's unchecked exception: an {@link ErrorCode} plus the arguments that fill its
 * message pattern.
 */
public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public KDException(String message) {
		super(message);
		this.errorCode = BosErrorCode.bOS;
	}

	public KDException(ErrorCode errorCode, Object... args) {
		super(buildMessage(errorCode, args));
		this.errorCode = errorCode;
	}

	public KDException(ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(buildMessage(errorCode, args), cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * The code's pattern filled with the arguments; the pattern itself when there are none or
	 * they do not fit it.
	 */
	static String buildMessage(ErrorCode errorCode, Object... args) {
		if (errorCode == null) {
			return args != null && args.length > 0 ? String.valueOf(args[0]) : null;
		}
		String pattern = errorCode.getMessage();
		if (pattern == null) {
			return args != null && args.length > 0 ? String.valueOf(args[0]) : errorCode.getCode();
		}
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return String.format(pattern, args);
		} catch (IllegalFormatException e) {
			return pattern;
		}
	}
}
