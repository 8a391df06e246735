/*
 * Resolves class names to classes through a shared static cache and creates instances reflectively
 * with the no-argument constructor. createInstance(String) resolves the name through
 * getOrRegister, then hands off to createInstance(Class). Checked reflection failures become
 * IllegalStateException, while runtime exceptions thrown by a constructor pass through unchanged.
 */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds classes by name (cached) and creates instances through their no-argument constructor.
 * Failures are thrown unchecked.
 */
public class TypesContainer {

	/**
	 * Keyed by the trimmed class name; a ConcurrentHashMap, so any thread can read and fill it.
	 */
	private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

	private TypesContainer() {
	}

	/**
	 * The class of that name, loaded once and then taken from the cache.
	 */
	public static Class<?> getOrRegister(String className) {
		if (className == null || className.trim().isEmpty()) {
			throw new IllegalArgumentException("Class name is empty");
		}
		// Trimming lets " Foo" and "Foo" share one cache entry.
		String name = className.trim();
		Class<?> type = TYPES.get(name);
		if (type == null) {
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader == null) {
					loader = TypesContainer.class.getClassLoader();
				}
				// Passing true initializes the class, so its static initializers run on the first
				// lookup.
				type = Class.forName(name, true, loader);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("Class not found: " + name, e);
			}
			// Concurrent first lookups of one name may each load the class and put it; the last
			// put wins.
			TYPES.put(name, type);
		}
		return type;
	}

	@SuppressWarnings("unchecked")
	public static <T> T createInstance(String className) {
		return (T) createInstance(getOrRegister(className));
	}

	public static <T> T createInstance(Class<T> type) {
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			// Lets private constructors be used as well.
			if (!constructor.isAccessible()) {
				constructor.setAccessible(true);
			}
			return constructor.newInstance();
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwraps the constructor's own exception, so callers see it directly when it is
			// unchecked.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException("Cannot create " + type.getName() + ": " + cause, cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName() + ": " + e, e);
		}
	}
}
