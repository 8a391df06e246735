package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders exceptions as text.
 */
public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * The exception's full stack trace, causes included, as printed by printStackTrace.
	 */
	public static String getExceptionStackTraceMessage(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		try (PrintWriter pw = new PrintWriter(sw)) {
			e.printStackTrace(pw);
		}
		return sw.toString();
	}
}
