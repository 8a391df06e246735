package kd.bos.list.query;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.filter.FilterScheme;

/**
 * Stores the filter schemes of lists and filter controls (by scheme id) in this process, and
 * the stable scheme ids under which schemes are shared. {@link SchemeQuery} reads them.
 */
public class SchemeWriter {
	static final Map<String, FilterScheme> SCHEMES = new ConcurrentHashMap<>();
	static final Map<String, String> SHARED_SCHEME_IDS = new ConcurrentHashMap<>();

	private SchemeWriter() {
	}

	/**
	 * Saves the scheme. A scheme without id gets a new one, and one without creation time gets
	 * the current time. Returns the id.
	 */
	public static String save(FilterScheme scheme) {
		if (scheme.getId() == null || scheme.getId().isEmpty()) {
			scheme.setId(UUID.randomUUID().toString().replace("-", ""));
		}
		if (scheme.getCreateTime() == null) {
			scheme.setCreateTime(new Date());
		}
		SCHEMES.put(scheme.getId(), scheme);
		return scheme.getId();
	}

	/**
	 * Deletes the scheme; returns whether it existed.
	 */
	public static boolean delete(String schemeId) {
		SHARED_SCHEME_IDS.remove(schemeId);
		return SCHEMES.remove(schemeId) != null;
	}

	/**
	 * Fixes the shared scheme id of a stored scheme to its own id, so shares of the scheme keep
	 * pointing at it. An unknown id is ignored.
	 */
	public static void copyIDToSchemeId(String schemeId) {
		if (schemeId != null && SCHEMES.containsKey(schemeId)) {
			SHARED_SCHEME_IDS.putIfAbsent(schemeId, schemeId);
		}
	}
}
