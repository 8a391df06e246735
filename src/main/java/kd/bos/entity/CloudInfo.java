package kd.bos.entity;

import java.util.Arrays;

/**
 * Facts about clouds. Virtual clouds (clouds that only group apps of other clouds) are listed
 * by id, comma separated, in the system property {@code bos.virtualcloud.ids}.
 */
public class CloudInfo {

	private CloudInfo() {
	}

	/**
	 * Whether the cloud with this id is a virtual cloud.
	 */
	public static boolean isVirtualCloud(String cloudId) {
		if (cloudId == null) {
			return false;
		}
		String ids = System.getProperty("bos.virtualcloud.ids", "");
		return Arrays.stream(ids.split(",")).map(String::trim).anyMatch(cloudId::equals);
	}
}
