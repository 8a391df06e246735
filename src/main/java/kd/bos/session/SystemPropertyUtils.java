package kd.bos.session;

/**
 * Settings that may differ per tenant. A tenant's value is the system property
 * {@code <key>.<tenantId>}; without one the plain system property {@code <key>} applies.
 */
public final class SystemPropertyUtils {

	private SystemPropertyUtils() {
	}

	/**
	 * The setting for the tenant, or null when neither the tenant nor the global value is set.
	 */
	public static String getProptyByTenant(String key, String tenantId) {
		if (key == null) {
			return null;
		}
		if (tenantId != null && !tenantId.isEmpty()) {
			String value = System.getProperty(key + "." + tenantId);
			if (value != null) {
				return value;
			}
		}
		return System.getProperty(key);
	}

	/**
	 * The setting for the tenant as a boolean; the default when it is not set or blank.
	 */
	public static boolean getBooleanExt(String tenantId, String key, boolean defaultValue) {
		String value = getProptyByTenant(key, tenantId);
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		return Boolean.parseBoolean(value.trim());
	}
}
