// Stand-in for the KingScript SDK (outside script engine): the engine pool is not usable yet.
package kd.sdk.kingscript.exception;

/**
 * No engine can be handed out yet (in this stand-in: no JavaScript engine is available).
 */
public class EnginePoolNotReadyException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public EnginePoolNotReadyException(String message) {
		super(message);
	}
}
