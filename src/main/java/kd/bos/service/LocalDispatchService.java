/*
 * Resolves a service instance by name, picks a public instance method whose parameter count and
 * types accept the given arguments, and calls it reflectively. Exceptions thrown by the target
 * come back either unchanged (runtime ones) or wrapped in a KDException, so callers see the
 * target's own runtime exceptions rather than an InvocationTargetException.
 */
package kd.bos.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * The dispatch service of this process: the service comes from {@link ServiceFactory} by name
 * (whatever factory name the caller gives), and the public method is chosen by name, argument
 * count and argument types.
 */
public class LocalDispatchService implements DispatchService {

	@Override
	public Object invoke(String factoryName, String serviceName, String methodName, Object... args) {
		Object service = ServiceFactory.getService(serviceName);
		// A null array, as from passing a lone null, counts as no arguments.
		Object[] callArgs = args == null ? new Object[0] : args;
		// Fails with the factory's KDException when no service has this name, before any method
		// lookup.
		Method method = findMethod(service.getClass(), methodName, callArgs);
		if (method == null) {
			throw new KDException(BosErrorCode.bOS,
					"Service " + serviceName + " has no method " + methodName + " for " + callArgs.length + " arguments.");
		}
		try {
			// Needed because getMethods also lists public methods declared in a non-public class,
			// which invoke would otherwise refuse with IllegalAccessException.
			method.setAccessible(true);
			return method.invoke(service, callArgs);
		} catch (InvocationTargetException e) {
			// Runtime exceptions are rethrown as they are; checked exceptions and errors become a
			// KDException carrying the cause and its message.
			Throwable cause = e.getTargetException();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new KDException(cause, BosErrorCode.bOS, cause.getMessage());
		} catch (IllegalAccessException e) {
			throw new KDException(e, BosErrorCode.bOS, e.getMessage());
		}
	}

	private static Method findMethod(Class<?> clazz, String name, Object[] args) {
		// The first fitting method is returned, and getMethods has no fixed order, so with several
		// fitting overloads the choice does not depend on which is most specific.
		for (Method m : clazz.getMethods()) {
			// Static methods are skipped because the call always passes the service instance.
			if (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			if (types.length != args.length) {
				continue;
			}
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++) {
				fits = fitsType(types[i], args[i]);
			}
			if (fits) {
				return m;
			}
		}
		return null;
	}

	private static boolean fitsType(Class<?> type, Object arg) {
		// A null argument fits any reference type but no primitive, since it cannot be unboxed.
		if (arg == null) {
			return !type.isPrimitive();
		}
		// Primitives are matched through their wrapper with no widening: an int parameter takes an
		// Integer, but 5L fails because box(int) gives Integer and Integer.isInstance(5L) is
		// false.
		if (type.isPrimitive()) {
			type = box(type);
		}
		return type.isInstance(arg);
	}

	private static Class<?> box(Class<?> p) {
		if (p == int.class) {
			return Integer.class;
		} else if (p == long.class) {
			return Long.class;
		} else if (p == boolean.class) {
			return Boolean.class;
		} else if (p == double.class) {
			return Double.class;
		} else if (p == float.class) {
			return Float.class;
		} else if (p == short.class) {
			return Short.class;
		} else if (p == byte.class) {
			return Byte.class;
		}
		// Every primitive not tested above ends here; among parameter types that leaves only char.
		return Character.class;
	}
}
