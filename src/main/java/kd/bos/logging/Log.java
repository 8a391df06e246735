package kd.bos.logging;

/**
 * A logger of the framework. Messages may carry "{}" placeholders or "%s" format specifiers,
 * both filled from the arguments.
 */
public interface Log {

	void debug(String msg);

	void info(String msg);

	void info(String msg, Object... args);

	void warn(String msg, Throwable t);

	void error(String msg);

	void error(Throwable t);

	void error(String msg, Throwable t);

	void error(String msg, Object... args);
}
