package kd.bos.config;

/**
 * Switches of the input checks, read from system properties.
 */
public final class VerityConfiguration {

	private VerityConfiguration() {
	}

	/**
	 * Whether posted texts are checked against their field's maximum length (system property
	 * {@code bos.verity.checktextlength}, on unless set to false).
	 */
	public static boolean needCheckTextLength() {
		return !"false".equalsIgnoreCase(System.getProperty("bos.verity.checktextlength", "true").trim());
	}
}
