package kd.bos.entity;

/**
 * Facts about the platform runtime. The id of the platform's own cloud comes from the system
 * property {@code bos.cloud.id} (default "bos").
 */
public class BOSRuntime {

	private BOSRuntime() {
	}

	/**
	 * Whether the cloud with this id is the platform's own cloud.
	 */
	public static boolean isBOSCloud(String cloudId) {
		return cloudId != null && cloudId.equals(System.getProperty("bos.cloud.id", "bos"));
	}
}
