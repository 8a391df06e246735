package kd.bos.form.control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download permissions of uploaded temp files, granted per form so the file service can check them.
 */
public final class UrlUtil {

	private static final Map<String, String[]> TEMP_FILE_PERMISSIONS = new ConcurrentHashMap<>();

	private UrlUtil() {
	}

	/**
	 * Records that the temp file at {@code url} may be downloaded by the form {@code formId} of
	 * the application {@code appId}.
	 */
	public static void cacheTempFilePermissionParam(String url, String formId, String appId) {
		if (url == null) {
			return;
		}
		TEMP_FILE_PERMISSIONS.put(url, new String[] {formId, appId});
	}
}
