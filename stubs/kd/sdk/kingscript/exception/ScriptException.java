// Stand-in for the KingScript SDK (outside script engine): its script failure.
package kd.sdk.kingscript.exception;

/**
 * A failure of the KingScript engine: a script that cannot be found, loaded or run.
 */
public class ScriptException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ScriptException(String message) {
		super(message);
	}

	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
