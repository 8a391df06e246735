package kd.bos.entity.gray;

/**
 * The app group (gray release group) the current process serves, from the system property
 * {@code bos.appgroup} ("defaultGroup" when not set).
 */
public class AppGroupUtils {

	private AppGroupUtils() {
	}

	public static String getCurrentAppGroup() {
		return System.getProperty("bos.appgroup", "defaultGroup");
	}
}
