package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * One traced unit of work: type, name, start time and tags. Closing it logs its duration and
 * tags at debug level. Tags are only worth building when {@link #isRealtime()} is true.
 */
public class EntityTraceSpan implements AutoCloseable {

	private static final Log LOG = LogFactory.getLog(EntityTraceSpan.class);

	private final String type;

	private final String name;

	private final EntityTraceHint hint;

	private final boolean realtime;

	private final long start = System.currentTimeMillis();

	private final Map<String, Object> tags = new LinkedHashMap<>();

	private boolean closed;

	EntityTraceSpan(String type, String name, EntityTraceHint hint, boolean realtime) {
		this.type = type;
		this.name = name;
		this.hint = hint;
		this.realtime = realtime;
	}

	public boolean isRealtime() {
		return realtime;
	}

	public void addTag(String key, String value) {
		tags.put(key, value);
	}

	/**
	 * Adds a tag whose value is only rendered when the span is logged.
	 */
	public void addLocaleTag(String key, Object value) {
		tags.put(key, value);
	}

	/**
	 * Records the failure in this span and logs it.
	 */
	public void throwException(Exception e) {
		tags.put("error", String.valueOf(e));
		LOG.warn(type + "." + name + " failed, tags " + tags, e);
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		LOG.debug(type + "." + name + " took " + (System.currentTimeMillis() - start) + " ms (linkAPM "
				+ (hint != null && hint.isLinkAPM()) + "), tags " + tags);
	}
}
