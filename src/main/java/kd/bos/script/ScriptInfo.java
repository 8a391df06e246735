package kd.bos.script;

/**
 * A script to run: its name (shown in errors and stack traces), its text, and whether it is a
 * user script (true) or part of the environment the user scripts run in (false).
 */
public interface ScriptInfo {

	String getName();

	String getContent();

	boolean isUserScript();
}
