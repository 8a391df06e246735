package kd.bos.list.query;

import kd.bos.entity.filter.FilterScheme;

/**
 * Reads the filter schemes stored by {@link SchemeWriter}.
 */
public class SchemeQuery {

	/**
	 * The scheme with that id, or null.
	 */
	public FilterScheme getScheme(String schemeId) {
		return schemeId == null ? null : SchemeWriter.SCHEMES.get(schemeId);
	}

	/**
	 * The stable id under which the scheme is shared, or null when it was never shared.
	 */
	public String getSharedSchemeId(String schemeId) {
		return schemeId == null ? null : SchemeWriter.SHARED_SCHEME_IDS.get(schemeId);
	}
}
