package kd.bos.share;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheData;

/**
 * Shares records through links. Sharing a record gives a flag for the link; the flag is kept as
 * the cache attribute "flag" under formId+flag, pointing to the share, whose info this service
 * keeps.
 */
public final class ShareUrlService {

	private static final Map<String, ShareInfo> SHARES = new ConcurrentHashMap<>();

	private ShareUrlService() {
	}

	/**
	 * Shares the record of the form and answers the flag of the link.
	 */
	public static String share(String formId, String pkId) {
		String shareId = UUID.randomUUID().toString().replace("-", "");
		String flag = shareId.substring(0, 12);
		ShareInfo info = new ShareInfo();
		info.setShareId(shareId);
		info.setFormId(formId);
		info.setPkId(pkId);
		SHARES.put(shareId, info);
		CacheData.setAttribute("flag", formId + flag, shareId);
		return flag;
	}

	/**
	 * The share with this id, or null.
	 */
	public static ShareInfo getShareInfo(String shareId) {
		return shareId == null ? null : SHARES.get(shareId);
	}
}
