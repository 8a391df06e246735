package kd.bos.exception;

/**
 * The error page codes sent to the client in place of a form config, telling it which error
 * page to show.
 */
public final class ErrorPageCode {

	/** The user may not open the form. */
	public static final String ERROR_403 = "403";

	private ErrorPageCode() {
	}
}
