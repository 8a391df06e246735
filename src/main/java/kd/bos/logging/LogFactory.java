/*
 * Builds Log instances by wrapping an slf4j Logger for a class or a name, and forwards each Log
 * call to that logger. The varargs info and error methods first check that their level is enabled.
 * They then pass the message through format, which fills slf4j "{}" placeholders, or else
 * String.format specifiers.
 */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Creates {@link Log}s that write through slf4j (whatever binding is on the class path; none
 * means the messages are dropped).
 */
public final class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> clazz) {
		return new Slf4jLog(LoggerFactory.getLogger(clazz));
	}

	public static Log getLog(String name) {
		return new Slf4jLog(LoggerFactory.getLogger(name));
	}

	/**
	 * Fills "{}" placeholders, or else "%s"-style specifiers, from the arguments.
	 */
	static String format(String msg, Object... args) {
		if (msg == null || args == null || args.length == 0) {
			return msg;
		}
		// Checked first, so a message with both markers is filled slf4j style: "user {} at 50%"
		// with "a" gives "user a at 50%".
		if (msg.contains("{}")) {
			return MessageFormatter.arrayFormat(msg, args).getMessage();
		}
		if (msg.contains("%")) {
			try {
				return String.format(msg, args);
			} catch (java.util.IllegalFormatException e) {
				return msg;
			}
		}
		return msg;
	}

	private static final class Slf4jLog implements Log {

		private final Logger logger;

		Slf4jLog(Logger logger) {
			this.logger = logger;
		}

		@Override
		public void debug(String msg) {
			logger.debug(msg);
		}

		@Override
		public void info(String msg) {
			logger.info(msg);
		}

		@Override
		public void info(String msg, Object... args) {
			if (logger.isInfoEnabled()) {
				logger.info(format(msg, args));
			}
		}

		@Override
		public void warn(String msg, Throwable t) {
			logger.warn(msg, t);
		}

		@Override
		public void error(String msg) {
			logger.error(msg);
		}

		@Override
		public void error(Throwable t) {
			// The throwable's message becomes the log text; a null message logs "null" through
			// String.valueOf, and so does a null throwable.
			logger.error(t == null ? "null" : String.valueOf(t.getMessage()), t);
		}

		@Override
		public void error(String msg, Throwable t) {
			logger.error(msg, t);
		}

		@Override
		public void error(String msg, Object... args) {
			if (logger.isErrorEnabled()) {
				// A trailing Throwable goes to slf4j as the exception, so its stack trace is
				// logged, and it is still passed to format as well.
				Object last = args != null && args.length > 0 ? args[args.length - 1] : null;
				if (last instanceof Throwable) {
					logger.error(format(msg, args), (Throwable) last);
				} else {
					logger.error(format(msg, args));
				}
			}
		}
	}
}
