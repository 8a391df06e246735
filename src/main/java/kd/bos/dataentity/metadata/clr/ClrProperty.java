/*
 * Reads and writes a bean through a reflected getter and an optional setter. setValue first
 * converts the incoming value to the setter's parameter type, either by copying a map into a new
 * concrete map or through fastjson's TypeUtils. Both directions go through one invoke helper, and
 * the fast accessors simply delegate.
 */
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Base of the properties of a bean type: a named getter and an optional setter. Values written
 * through {@link #setValue(Object, Object)} are converted to the setter's parameter type.
 */
public abstract class ClrProperty implements IDataEntityProperty {

	private final String name;

	private final DataEntityType parent;

	private final Method getter;

	/**
	 * Null for a read-only property; setValue then throws.
	 */
	private final Method setter;

	protected ClrProperty(String name, DataEntityType parent, Method getter, Method setter) {
		this.name = name;
		this.parent = parent;
		this.getter = getter;
		this.setter = setter;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public LocaleString getDisplayName() {
		return null;
	}

	@Override
	public DataEntityType getParent() {
		return parent;
	}

	@Override
	public Class<?> getPropertyType() {
		return getter.getReturnType();
	}

	@Override
	public String getAlias() {
		return null;
	}

	/**
	 * True when the property has no setter.
	 */
	public boolean isReadOnly() {
		return setter == null;
	}

	@Override
	public Object getValue(Object dataEntity) {
		return invoke(getter, dataEntity);
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		if (setter == null) {
			throw new IllegalStateException("Property " + name + " of " + parent + " is read-only");
		}
		// The generic type keeps type arguments such as List<Long> for TypeUtils; the raw type
		// serves the map check.
		Type type = setter.getGenericParameterTypes()[0];
		Class<?> rawType = setter.getParameterTypes()[0];
		Object converted = value;
		// For example, a plain HashMap passed to a LocaleString setter is copied into a new
		// LocaleString.
		if (value instanceof Map && Map.class.isAssignableFrom(rawType) && !rawType.isInstance(value)
				&& !rawType.isInterface() && !Modifier.isAbstract(rawType.getModifiers())) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map<Object, Object>) TypesContainer.createInstance(rawType);
			map.putAll((Map<?, ?>) value);
			converted = map;
		} else if (value != null && !(type instanceof Class && ((Class<?>) type).isInstance(value))) {
			converted = TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
		}
		// A null cannot go into a primitive parameter, so the write is skipped and the bean keeps
		// its value.
		if (converted == null && setter.getParameterTypes()[0].isPrimitive()) {
			return;
		}
		invoke(setter, dataEntity, converted);
	}

	@Override
	public Object getValueFast(Object dataEntity) {
		// Beans have no cheaper access path.
		return getValue(dataEntity);
	}

	@Override
	public void setValueFast(Object dataEntity, Object value) {
		setValue(dataEntity, value);
	}

	private static Object invoke(Method method, Object target, Object... args) {
		try {
			// Allows getters and setters that are not public.
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The method's own runtime exception is rethrown unwrapped.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(method + " failed: " + cause, cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(method + " is not accessible", e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
