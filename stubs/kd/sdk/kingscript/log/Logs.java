// Stand-in for the KingScript SDK (outside script engine): its logger.
package kd.sdk.kingscript.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logger of the KingScript engine.
 */
public final class Logs {

	private static final Logger LOGGER = LoggerFactory.getLogger("kingscript");

	private Logs() {
	}

	public static Logger getLogger() {
		return LOGGER;
	}
}
