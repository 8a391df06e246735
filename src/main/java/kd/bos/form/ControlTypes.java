/*
 * Reads and writes type-tagged JSON by reflection over annotated getters. Both directions share
 * two process-wide caches: written type name to class, and class to its marked properties, each
 * filled on first use. Writing goes toJsonValue, then fastjson. Reading goes fastjson parse, then
 * fromMap, which recurses through setCollection and convert for nested members. Each object read
 * gets beginInit before any member is set and endInit after all of them, when it supports that.
 */
package kd.bos.form;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Turns controls, form configs and show parameters into type-tagged JSON and back. Each object
 * becomes a JSON object whose "_Type_" names its class (the simple name for classes of the form
 * packages, otherwise the full name) and whose other members are the values of its getters
 * marked {@link SimplePropertyAttribute}, {@link ComplexPropertyAttribute} (a nested object) or
 * {@link CollectionPropertyAttribute} (a list of objects). A member is named by the attribute's
 * name, or else after the getter ("getFormId" gives "formId"). Reading creates the object with
 * its no-argument constructor and writes each member through its setter (or, for a collection
 * or map without setter, into the live value of the getter). Null values are left out.
 */
public final class ControlTypes {
	/**
	 * Reserved member name; a property whose name resolves to "_Type_" would clash with the tag.
	 */
	private static final String TYPE_KEY = "_Type_";

	/** Packages whose classes are written with their simple name. */
	private static final String[] PACKAGES = { "kd.bos.form", "kd.bos.form.control", "kd.bos.form.container",
			"kd.bos.form.field", "kd.bos.form.chart", "kd.bos.form.cardentry", "kd.bos.form.mcontrol",
			"kd.bos.form.mcontrol.mobtable", "kd.bos.form.mcontrol.mobtable.tablecolumn", "kd.bos.form.operatecol",
			"kd.bos.bill", "kd.bos.base", "kd.bos.list", "kd.bos.parameter", "kd.bos.tree", "kd.bos.entity.plugin" };

	/**
	 * Keyed by the name as written, either simple or full, and shared across threads.
	 */
	private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();
	/**
	 * Each class is inspected once; an empty list marks a class written as a plain value.
	 */
	private static final Map<Class<?>, List<PropertyInfo>> PROPERTIES = new ConcurrentHashMap<>();

	private ControlTypes() {
	}

	/**
	 * One marked getter of a class, with its setter (or null).
	 */
	private static final class PropertyInfo {
		final String name;
		final Method getter;
		final Method setter;
		/**
		 * Set for a getter marked ComplexPropertyAttribute; its value is written and read as a
		 * nested tagged object.
		 */
		final boolean complex;
		final boolean collection;
		/**
		 * Object.class unless this is a collection property with a known element type.
		 */
		final Class<?> itemType;

		PropertyInfo(String name, Method getter, Method setter, boolean complex, boolean collection, Class<?> itemType) {
			this.name = name;
			this.getter = getter;
			this.setter = setter;
			this.complex = complex;
			this.collection = collection;
			this.itemType = itemType;
		}
	}

	/**
	 * The type-tagged JSON of the object.
	 */
	public static String toJsonString(Object obj) {
		// Without this feature fastjson would write a repeated object as a "$ref" entry that the
		// reader does not resolve, so each occurrence is written in full.
		return JSON.toJSONString(toJsonValue(obj), SerializerFeature.DisableCircularReferenceDetect);
	}

	/**
	 * The object read from type-tagged JSON.
	 */
	public static Object fromJsonStringToObj(String json) {
		// Null, empty or blank text reads as null rather than failing.
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		Object parsed = JSON.parse(json);
		// Only a top-level object can carry a type tag, so arrays and scalars are rejected.
		if (!(parsed instanceof Map)) {
			throw new IllegalArgumentException("Not a type-tagged JSON object: " + json);
		}
		return fromMap(asMap(parsed), null);
	}

	/**
	 * Like {@link #fromJsonStringToObj(String)}, typed for the caller.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJsonString(String json) {
		// The cast is unchecked: a wrong T shows up as a ClassCastException where the caller
		// assigns the result.
		return (T) fromJsonStringToObj(json);
	}

	// ---- writing

	private static Object toJsonValue(Object obj) {
		if (obj == null) {
			return null;
		}
		List<PropertyInfo> properties = getProperties(obj.getClass());
		// Primitives, java.* values, arrays, enums and classes without marked getters are written
		// as they are; enums are written by name.
		if (properties.isEmpty()) {
			return obj instanceof Enum ? ((Enum<?>) obj).name() : obj;
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE_KEY, typeName(obj.getClass()));
		for (PropertyInfo property : properties) {
			Object value = invoke(property.getter, obj);
			// Null members are dropped, so reading leaves the object's default for them.
			if (value == null) {
				continue;
			}
			// A collection property holding something other than a Collection falls through to the
			// complex or simple branch.
			if (property.collection && value instanceof Collection) {
				List<Object> items = new ArrayList<>();
				for (Object item : (Collection<?>) value) {
					items.add(toJsonValue(item));
				}
				map.put(property.name, items);
			} else if (property.complex) {
				map.put(property.name, toJsonValue(value));
			} else {
				map.put(property.name, value instanceof Enum ? ((Enum<?>) value).name() : value);
			}
		}
		return map;
	}

	private static String typeName(Class<?> cls) {
		Package pkg = cls.getPackage();
		String pkgName = pkg == null ? "" : pkg.getName();
		// Only an exact package match gives the simple name: a class in kd.bos.form.control is
		// written as its simple name, but one in a sub-package not listed is written with its full
		// name.
		for (String name : PACKAGES) {
			if (name.equals(pkgName)) {
				return cls.getSimpleName();
			}
		}
		return cls.getName();
	}

	// ---- reading

	private static Object fromMap(Map<String, Object> map, Class<?> declaredType) {
		Object typeName = map.get(TYPE_KEY);
		// The getter's return type stands in when the map has no tag; without either, the raw map
		// is returned.
		Class<?> cls = typeName != null ? resolveType(typeName.toString()) : declaredType;
		if (cls == null || cls == Object.class) {
			return map;
		}
		List<PropertyInfo> properties = getProperties(cls);
		if (properties.isEmpty()) {
			// Classes with no marked getters are filled by fastjson's bean conversion, which
			// matches map keys to bean properties.
			return TypeUtils.castToJavaBean(map, cls);
		}
		Object obj = newInstance(cls);
		// beginInit comes before the first setter and endInit after the last, so the object can
		// defer work until every member is in.
		if (obj instanceof ISupportInitialize) {
			((ISupportInitialize) obj).beginInit();
		}
		for (PropertyInfo property : properties) {
			Object value = map.get(property.name);
			if (value == null) {
				continue;
			}
			if (property.collection) {
				setCollection(obj, property, value);
			} else if (property.complex && value instanceof Map) {
				// The getter's return type is passed down as the fallback type for an untagged
				// nested map.
				setValue(obj, property, fromMap(asMap(value), property.getter.getReturnType()));
			} else {
				// The generic type is passed as well so that, say, a List<String> member is cast
				// element by element.
				setValue(obj, property, convert(value, property.getter.getGenericReturnType(), property.getter.getReturnType()));
			}
		}
		if (obj instanceof ISupportInitialize) {
			((ISupportInitialize) obj).endInit();
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object value) {
		return (Map<String, Object>) value;
	}

	private static Class<?> resolveType(String name) {
		return TYPES.computeIfAbsent(name, n -> {
			// A dotted name is loaded as is; if that fails, the function returns null, nothing is
			// cached and fromMap returns the raw map.
			if (n.indexOf('.') >= 0) {
				return loadClass(n);
			}
			// A simple name X is tried as kd.bos.form.X, then kd.bos.form.control.X and so on; the
			// first that loads wins.
			for (String pkg : PACKAGES) {
				Class<?> cls = loadClass(pkg + "." + n);
				if (cls != null) {
					return cls;
				}
			}
			// Because computeIfAbsent stores nothing when its function throws, a later call for
			// the same name retries the lookup.
			throw new IllegalArgumentException("Unknown type: " + n);
		});
	}

	private static Class<?> loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setCollection(Object obj, PropertyInfo property, Object value) {
		List<Object> items = new ArrayList<>();
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				// A map is read as an object when it is tagged or the element type is known;
				// untagged maps in an untyped list stay maps.
				if (item instanceof Map && (asMap(item).containsKey(TYPE_KEY) || property.itemType != Object.class)) {
					items.add(fromMap(asMap(item), property.itemType));
				} else if (item != null && property.itemType != Object.class) {
					items.add(TypeUtils.cast(item, property.itemType, ParserConfig.getGlobalInstance()));
				} else {
					items.add(item);
				}
			}
		}
		if (property.setter != null) {
			Class<?> paramType = property.setter.getParameterTypes()[0];
			Collection target;
			// An interface or abstract parameter type gets an ArrayList; a concrete type is
			// created through its no-argument constructor.
			if (paramType.isInterface() || Modifier.isAbstract(paramType.getModifiers())) {
				target = new ArrayList<>();
			} else {
				target = (Collection) newInstance(paramType);
			}
			target.addAll(items);
			invoke(property.setter, obj, target);
		} else {
			// With no setter the getter's live collection is cleared and refilled; a null from the
			// getter leaves the member unset.
			Object current = invoke(property.getter, obj);
			if (current instanceof Collection) {
				((Collection) current).clear();
				((Collection) current).addAll(items);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setValue(Object obj, PropertyInfo property, Object value) {
		if (property.setter != null) {
			invoke(property.setter, obj, value);
			return;
		}
		// With no setter only a map value is applied, by refilling the getter's live map; any
		// other value is not applied.
		Object current = invoke(property.getter, obj);
		if (current instanceof Map && value instanceof Map) {
			((Map) current).clear();
			((Map) current).putAll((Map) value);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object value, Type genericType, Class<?> type) {
		// A value that already fits is returned unchanged; maps and collections are still rebuilt
		// below.
		if (type.isInstance(value) && !(value instanceof Map) && !(value instanceof Collection)) {
			return value;
		}
		// A map going into a concrete map type is copied into a new instance of that type, such as
		// a HashMap.
		if (value instanceof Map && Map.class.isAssignableFrom(type) && !type.isInterface()
				&& !Modifier.isAbstract(type.getModifiers())) {
			Map target = (Map) newInstance(type);
			target.putAll((Map) value);
			return target;
		}
		return TypeUtils.cast(value, genericType, ParserConfig.getGlobalInstance());
	}

	// ---- reflection

	private static List<PropertyInfo> getProperties(Class<?> cls) {
		return PROPERTIES.computeIfAbsent(cls, ControlTypes::findProperties);
	}

	private static List<PropertyInfo> findProperties(Class<?> cls) {
		List<PropertyInfo> properties = new ArrayList<>();
		// These kinds never have properties, which makes toJsonValue write them as plain values.
		if (cls.isPrimitive() || cls.isEnum() || cls.isArray() || cls.getName().startsWith("java.")) {
			return properties;
		}
		Map<String, PropertyInfo> byName = new LinkedHashMap<>();
		for (Method method : cls.getMethods()) {
			// Bridge methods are skipped so a covariant override does not yield a second entry.
			if (method.getParameterCount() != 0 || method.isBridge() || Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			SimplePropertyAttribute simple = method.getAnnotation(SimplePropertyAttribute.class);
			ComplexPropertyAttribute complex = method.getAnnotation(ComplexPropertyAttribute.class);
			CollectionPropertyAttribute collection = method.getAnnotation(CollectionPropertyAttribute.class);
			if (simple == null && complex == null && collection == null) {
				continue;
			}
			String suffix = getterSuffix(method.getName());
			if (suffix == null) {
				continue;
			}
			// The attribute's name wins; an empty name derives one from the getter, so "getFormId"
			// gives "formId" and "isLookUp" gives "lookUp".
			String attributeName = simple != null ? simple.name() : complex != null ? complex.name() : collection.name();
			String name = attributeName.isEmpty() ? Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1)
					: attributeName;
			Class<?> itemType = collection == null ? Object.class : itemType(collection, method);
			// The setter looked for is "set" plus the getter suffix; with two getters mapping to
			// one name, the first one found is kept.
			byName.putIfAbsent(name, new PropertyInfo(name, method, findSetter(cls, "set" + suffix, method.getReturnType()),
					complex != null, collection != null, itemType));
		}
		properties.addAll(byName.values());
		return properties;
	}

	/**
	 * The element type of a collection property: the declared item type, or, when that is
	 * missing or is itself a collection, the element type of the getter's generic type.
	 */
	private static Class<?> itemType(CollectionPropertyAttribute collection, Method getter) {
		Class<?> declared = collection.collectionItemPropertyType();
		if (declared != Object.class && !Collection.class.isAssignableFrom(declared)) {
			return declared;
		}
		// For example, a getter declared as List<Control> gives Control.
		Class<?> element = elementType(getter.getGenericReturnType());
		return element == null ? Object.class : element;
	}

	private static Class<?> elementType(Type type) {
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterized = (ParameterizedType) type;
			Type raw = parameterized.getRawType();
			if (raw instanceof Class && Collection.class.isAssignableFrom((Class<?>) raw)) {
				Type arg = parameterized.getActualTypeArguments()[0];
				// A type variable or wildcard argument yields null, which itemType turns into
				// Object.class.
				return arg instanceof Class ? (Class<?>) arg : null;
			}
			return null;
		}
		if (type instanceof Class && Collection.class.isAssignableFrom((Class<?>) type)) {
			Class<?> cls = (Class<?>) type;
			// A raw collection class, such as one extending ArrayList<X>, takes its element type
			// from its superclass, then from its interfaces.
			Class<?> fromSuper = cls.getGenericSuperclass() == null ? null : elementType(cls.getGenericSuperclass());
			if (fromSuper != null) {
				return fromSuper;
			}
			for (Type itf : cls.getGenericInterfaces()) {
				Class<?> fromInterface = elementType(itf);
				if (fromInterface != null) {
					return fromInterface;
				}
			}
		}
		return null;
	}

	private static String getterSuffix(String methodName) {
		// A bare "get" or "is" has no suffix and is not a property.
		if (methodName.startsWith("get") && methodName.length() > 3) {
			return methodName.substring(3);
		}
		if (methodName.startsWith("is") && methodName.length() > 2) {
			return methodName.substring(2);
		}
		return null;
	}

	/**
	 * The setter taking the property's type, or else the only one-argument setter of that name.
	 */
	private static Method findSetter(Class<?> cls, String setterName, Class<?> propertyType) {
		Method candidate = null;
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(setterName) || method.getParameterCount() != 1
					|| Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			// An exact parameter type match wins; otherwise the first one-argument setter of that
			// name is used.
			if (method.getParameterTypes()[0].equals(propertyType)) {
				return method;
			}
			if (candidate == null) {
				candidate = method;
			}
		}
		return candidate;
	}

	private static Object newInstance(Class<?> cls) {
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor();
			// Allows classes whose no-argument constructor is not public; a class without one
			// fails with IllegalStateException.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + cls.getName() + ": " + e.getMessage(), e);
		}
	}

	private static Object invoke(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new IllegalStateException("Cannot call " + method.getDeclaringClass().getName() + "."
					+ method.getName() + ": " + e.getMessage(), e);
		}
	}
}
