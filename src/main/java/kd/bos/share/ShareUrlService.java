package kd.bos.share;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shares of records made through links, kept by share id; a link's flag points to its share
 * through the cache attribute "flag" under formId+flag.
 */
public final class ShareUrlService {

	private static final Map<String, ShareInfo> SHARES = new ConcurrentHashMap<>();

	private ShareUrlService() {
	}

	/**
	 * The share with this id, or null.
	 */
	public static ShareInfo getShareInfo(String shareId) {
		return shareId == null ? null : SHARES.get(shareId);
	}
}
