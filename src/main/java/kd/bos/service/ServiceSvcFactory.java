package kd.bos.service;

/**
 * The registry of the platform's own services (parameters and the like). They are found the
 * same way as other services, see {@link ServiceFactory}.
 */
public final class ServiceSvcFactory {

	private ServiceSvcFactory() {
	}

	public static <T> T getService(Class<T> clazz) {
		return ServiceFactory.getService(clazz);
	}
}
