package kd.bos.dataentity.trace;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Creates trace spans around units of work of the data entity and form layers. Real-time
 * tracing (building tags) is on when the system property "entitytracer.realtime" is true.
 */
public class EntityTracer {

	private static final Log LOG = LogFactory.getLog(EntityTracer.class);

	private EntityTracer() {
	}

	/**
	 * True when spans should collect tags.
	 */
	public static boolean isRealtime() {
		return Boolean.getBoolean("entitytracer.realtime");
	}

	/**
	 * A new span; never null.
	 */
	public static EntityTraceSpan create(String type, String name) {
		return new EntityTraceSpan(type, name, null, isRealtime());
	}

	public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
		return new EntityTraceSpan(type, name, hint, isRealtime());
	}

	/**
	 * Records a failure of a unit of work with its tags. The caller throws the exception itself.
	 */
	public static void throwException(String type, String name, Object dataEntity, Exception e,
			Map<String, Object> tags) {
		LOG.warn(type + "." + name + " failed (entity " + dataEntity + "), tags " + tags, e);
	}
}
