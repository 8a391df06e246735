package kd.bos.instance;

/**
 * Facts about this running node: the apps it serves, from the system property
 * {@code appSplit.appIds} (comma-separated app numbers).
 */
public final class Instance {

	private Instance() {
	}

	/**
	 * The numbers of the apps started on this node; empty when none is configured.
	 */
	public static String[] getAppIds() {
		String ids = System.getProperty("appSplit.appIds", "");
		if (ids.trim().isEmpty()) {
			return new String[0];
		}
		String[] parts = ids.split(",");
		java.util.List<String> result = new java.util.ArrayList<>(parts.length);
		for (String p : parts) {
			if (!p.trim().isEmpty()) {
				result.add(p.trim());
			}
		}
		return result.toArray(new String[0]);
	}
}
