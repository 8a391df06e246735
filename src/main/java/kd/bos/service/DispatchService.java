package kd.bos.service;

/**
 * Calls a method of a service by names: the factory that hands out the service, the service
 * name and the method name, with the given arguments.
 */
public interface DispatchService {

	Object invoke(String factoryName, String serviceName, String methodName, Object... args);
}
