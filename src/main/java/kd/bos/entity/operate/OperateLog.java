package kd.bos.entity.operate;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Execution log of operations. Logging is on only when the bill parameter "opexecutelog" asks
 * for it; otherwise the log ignores what it is given.
 */
public class OperateLog {

	private static final OperateLog ENABLED = new OperateLog(true);
	private static final OperateLog DISABLED = new OperateLog(false);
	private static final Log log = LogFactory.getLog(OperateLog.class);

	private final boolean enabled;

	private OperateLog(boolean enabled) {
		this.enabled = enabled;
	}

	/** The log for the given switch. */
	public static OperateLog get(boolean enabled) {
		return enabled ? ENABLED : DISABLED;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Writes one line when logging is on. */
	public void info(String message) {
		if (enabled) {
			log.info(message);
		}
	}
}
