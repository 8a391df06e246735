/*
 * Builds, per bean class, a DataEntityType whose properties come from annotated public getters,
 * and caches it for the life of the class loader. getDataEntityType checks the concurrent map and
 * builds under a lock on a miss. build collects public no-argument getters, sorts them by name,
 * finds a setter for each and looks for the Simple, Complex and Collection annotations in that
 * order, the first found deciding the property kind. The annotation lookup tries the getter
 * itself, then the same-named no-argument method declared in each superclass and in the interfaces
 * of each, depth-first.
 */
package kd.bos.dataentity.utils;

import java.beans.Introspector;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.metadata.clr.ComplexProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.clr.SimpleProperty;

/**
 * Builds (and caches) the data entity type of an annotated bean class: every public getter
 * marked with {@link SimplePropertyAttribute}, {@link ComplexPropertyAttribute} or
 * {@link CollectionPropertyAttribute} (on the getter or on a getter it overrides) becomes a
 * property, named by the annotation or else by the bean property name.
 */
public class OrmUtils {

	/**
	 * One entry per bean class, never removed; a second call for the same class returns the same
	 * instance.
	 */
	private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

	private OrmUtils() {
	}

	public static DataEntityType getDataEntityType(Class<?> beanClass) {
		DataEntityType type = TYPES.get(beanClass);
		if (type == null) {
			// The second get inside the lock keeps two threads that miss at once from building two
			// types for one class; builds of different classes also wait on this one lock.
			synchronized (TYPES) {
				type = TYPES.get(beanClass);
				if (type == null) {
					type = build(beanClass);
					TYPES.put(beanClass, type);
				}
			}
		}
		return type;
	}

	private static DataEntityType build(Class<?> beanClass) {
		DataEntityType type = new DataEntityType(beanClass);
		List<Method> getters = new ArrayList<>();
		// getMethods gives the public methods, inherited ones included; bridge methods are skipped
		// so a covariant override yields one getter, and Object's methods such as getClass are
		// left out.
		for (Method method : beanClass.getMethods()) {
			if (method.isBridge() || Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
					|| method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
				continue;
			}
			String name = method.getName();
			// The prefix must be followed by at least one character, so "get" and "is" alone are
			// not getters; an "is" getter may return any type, not only boolean.
			if ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2)) {
				getters.add(method);
			}
		}
		// getMethods returns methods in no fixed order, so sorting by name makes the property
		// order the same on every run.
		getters.sort(Comparator.comparing(Method::getName));
		for (Method getter : getters) {
			// getUserName gives "userName" and isActive gives "active"; decapitalize leaves a name
			// starting with two capitals alone, so getURL gives "URL".
			String beanName = Introspector.decapitalize(getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3));
			Method setter = findSetter(beanClass, getter, beanName);
			SimplePropertyAttribute simple = findAnnotation(beanClass, getter, SimplePropertyAttribute.class);
			// A getter with none of the three annotations adds no property.
			if (simple != null) {
				DefaultValueAttribute def = findAnnotation(beanClass, getter, DefaultValueAttribute.class);
				type.getProperties().add(new SimpleProperty(nameOf(simple.name(), beanName), type, getter, setter,
						def == null ? null : def.value()));
				continue;
			}
			ComplexPropertyAttribute complex = findAnnotation(beanClass, getter, ComplexPropertyAttribute.class);
			if (complex != null) {
				type.getProperties().add(new ComplexProperty(nameOf(complex.name(), beanName), type, getter, setter));
				continue;
			}
			CollectionPropertyAttribute coll = findAnnotation(beanClass, getter, CollectionPropertyAttribute.class);
			if (coll != null) {
				type.getProperties().add(new CollectionProperty(nameOf(coll.name(), beanName), type, getter, setter,
						coll.collectionItemPropertyType()));
			}
		}
		return type;
	}

	private static String nameOf(String declared, String beanName) {
		// An empty annotation name falls back to the bean name.
		return declared == null || declared.isEmpty() ? beanName : declared;
	}

	private static Method findSetter(Class<?> beanClass, Method getter, String beanName) {
		// Rebuilds the setter name from the bean name: "userName" gives setUserName, "URL" gives
		// setURL. A parameter of exactly the getter's return type wins at once; otherwise the
		// first setter whose parameter type can take that return type is used, and null is
		// returned when there is none.
		String setterName = "set" + Character.toUpperCase(beanName.charAt(0)) + beanName.substring(1);
		Method fallback = null;
		for (Method method : beanClass.getMethods()) {
			if (method.getName().equals(setterName) && method.getParameterCount() == 1 && !method.isBridge()
					&& !Modifier.isStatic(method.getModifiers())) {
				if (method.getParameterTypes()[0] == getter.getReturnType()) {
					return method;
				}
				if (fallback == null && method.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) {
					fallback = method;
				}
			}
		}
		return fallback;
	}

	private static <A extends Annotation> A findAnnotation(Class<?> beanClass, Method getter, Class<A> annotation) {
		// Tried first because getMethods may return an override in a subclass that carries no
		// annotation of its own.
		A found = getter.getAnnotation(annotation);
		if (found != null) {
			return found;
		}
		for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
			found = annotationOfTypeOrInterfaces(c, getter, annotation);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <A extends Annotation> A annotationOf(Class<?> c, Method getter, Class<A> annotation) {
		try {
			// getDeclaredMethod with no parameter types finds only a no-argument method declared
			// in c itself; NoSuchMethodException means c does not declare it.
			return c.getDeclaredMethod(getter.getName()).getAnnotation(annotation);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * The annotation on the type's own getter, or else on that of one of its interfaces or their
	 * parent interfaces.
	 */
	private static <A extends Annotation> A annotationOfTypeOrInterfaces(Class<?> type, Method getter, Class<A> annotation) {
		A found = annotationOf(type, getter, annotation);
		if (found != null) {
			return found;
		}
		for (Class<?> itf : type.getInterfaces()) {
			found = annotationOfTypeOrInterfaces(itf, getter, annotation);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
