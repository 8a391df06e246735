package kd.bos.exception;

import java.io.Serializable;
import java.util.Objects;

/**
 * An error code with its message pattern (a {@link String#format} pattern filled from the
 * arguments of the exception that carries it). Two codes are equal when their codes are.
 */
public class ErrorCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ErrorCode)) {
			return false;
		}
		return Objects.equals(code, ((ErrorCode) obj).code);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(code);
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
