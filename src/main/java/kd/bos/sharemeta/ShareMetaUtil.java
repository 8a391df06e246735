package kd.bos.sharemeta;

/**
 * Shared metadata: whether forms' metadata is shared across accounts (system property
 * {@code meta.share.enable}), and the local cache region a form's metadata goes to.
 */
public final class ShareMetaUtil {

	private ShareMetaUtil() {
	}

	public static boolean enableShareMeta() {
		return Boolean.getBoolean("meta.share.enable");
	}

	/**
	 * The cache region: "share" for all accounts when metadata is shared, otherwise the account
	 * id ("default" for none). The form id does not change the region.
	 */
	public static String getLocalCacheRegion(String accountId, String formId) {
		if (enableShareMeta()) {
			return "share";
		}
		return accountId == null || accountId.isEmpty() ? "default" : accountId;
	}
}
