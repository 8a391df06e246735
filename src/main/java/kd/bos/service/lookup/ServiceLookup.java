package kd.bos.service.lookup;

import kd.bos.service.ServiceFactory;

/**
 * Finds the app that hosts an app's services and the service instance there. In this process
 * every app hosts its own services, and the instances come from {@link ServiceFactory}.
 */
public final class ServiceLookup {

	private ServiceLookup() {
	}

	/**
	 * The app that hosts the services of the given app: the app itself ("bos" when none is
	 * given).
	 */
	public static String getServiceAppId(String appId) {
		return appId == null || appId.trim().isEmpty() ? "bos" : appId;
	}

	public static <T> T lookup(Class<T> clazz, String serviceAppId) {
		return ServiceFactory.getService(clazz);
	}
}
