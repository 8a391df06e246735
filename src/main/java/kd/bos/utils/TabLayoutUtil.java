package kd.bos.utils;

/**
 * Switch of the tab layout feature of forms, read from the system property
 * {@code bos.form.tablayout.enable} (on unless set to false).
 */
public final class TabLayoutUtil {

	private TabLayoutUtil() {
	}

	public static boolean enable() {
		return !"false".equalsIgnoreCase(System.getProperty("bos.form.tablayout.enable", "true").trim());
	}
}
