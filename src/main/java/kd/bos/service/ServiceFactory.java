package kd.bos.service;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * The registry of services by interface. The implementation of an interface is the first one
 * that {@link ServiceLoader} finds through a {@code META-INF/services/<interface>} file; it is
 * created once and shared, so its state lives as long as the process.
 */
public final class ServiceFactory {

	private static final String SERVICES_DIR = "META-INF/services/";

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

	private ServiceFactory() {
	}

	/**
	 * The implementation of the interface.
	 *
	 * @throws KDException when no implementation is registered
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> clazz) {
		Object service = SERVICES.get(clazz);
		if (service != null) {
			return (T) service;
		}
		synchronized (SERVICES) {
			service = SERVICES.get(clazz);
			if (service == null) {
				service = load(clazz);
				SERVICES.put(clazz, service);
			}
		}
		return (T) service;
	}

	/**
	 * The implementation of the interface with this name: a fully qualified name, or the simple
	 * name of an interface that has a {@code META-INF/services} file.
	 *
	 * @throws KDException when no such interface or implementation is found
	 */
	public static Object getService(String name) {
		for (Map.Entry<Class<?>, Object> e : SERVICES.entrySet()) {
			if (e.getKey().getName().equals(name) || e.getKey().getSimpleName().equals(name)) {
				return e.getValue();
			}
		}
		String className = name;
		if (name.indexOf('.') < 0) {
			className = findInterfaceName(name);
			if (className == null) {
				throw new KDException(BosErrorCode.bOS, "No service named " + name + " is registered.");
			}
		}
		try {
			return getService(Class.forName(className, true, classLoader()));
		} catch (ClassNotFoundException e) {
			throw new KDException(e, BosErrorCode.cannotLoadBeanClass, className);
		}
	}

	private static <T> T load(Class<T> clazz) {
		try {
			Iterator<T> it = ServiceLoader.load(clazz, classLoader()).iterator();
			if (it.hasNext()) {
				return it.next();
			}
		} catch (ServiceConfigurationError e) {
			throw new KDException(e, BosErrorCode.beanCreation, clazz.getName());
		}
		throw new KDException(BosErrorCode.bOS, "No implementation of " + clazz.getName() + " is registered.");
	}

	private static ClassLoader classLoader() {
		ClassLoader cl = ServiceFactory.class.getClassLoader();
		return cl != null ? cl : ClassLoader.getSystemClassLoader();
	}

	/**
	 * The interface whose services file ends with the simple name, or null.
	 */
	private static String findInterfaceName(String simpleName) {
		for (String fqn : listServiceFiles()) {
			if (fqn.equals(simpleName) || fqn.endsWith("." + simpleName)) {
				return fqn;
			}
		}
		return null;
	}

	private static Set<String> listServiceFiles() {
		Set<String> names = new HashSet<>();
		try {
			Enumeration<URL> urls = classLoader().getResources(SERVICES_DIR);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					File dir = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
					String[] files = dir.list();
					if (files != null) {
						for (String f : files) {
							names.add(f);
						}
					}
				} else if ("jar".equals(url.getProtocol())) {
					URLConnection conn = url.openConnection();
					if (conn instanceof JarURLConnection) {
						JarFile jar = ((JarURLConnection) conn).getJarFile();
						Enumeration<JarEntry> entries = jar.entries();
						while (entries.hasMoreElements()) {
							String entry = entries.nextElement().getName();
							if (entry.startsWith(SERVICES_DIR) && entry.length() > SERVICES_DIR.length()) {
								names.add(entry.substring(SERVICES_DIR.length()));
							}
						}
					}
				}
			}
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.bOS, "Cannot list " + SERVICES_DIR);
		}
		return names;
	}
}
