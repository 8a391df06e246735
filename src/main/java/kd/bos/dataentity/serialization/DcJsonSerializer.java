/*
 * Converts data entities to and from JSON through trees of LinkedHashMaps and ArrayLists. Writing
 * walks a type's properties into a map that fastjson prints. Reading lets fastjson parse the text,
 * turns the result into plain maps, then walks the chosen type's properties and sets each value
 * found. The registered types are the only state kept, and they are used on both sides.
 * includeComplexProperty only affects writing.
 */
package kd.bos.dataentity.serialization;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.ClrProperty;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.clr.SimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * JSON serializer of annotated beans (and dynamic objects) driven by their data entity types.
 * <p>
 * A bean is written as an object holding {@code "_Type_": <type name>} and one entry per
 * property: simple values that are not null and differ from their declared default, nested
 * beans for complex properties, arrays for collection properties. When read back, the
 * {@code _Type_} entry picks the type among the registered ones (or the declared type of the
 * property); the root without a type entry gets the first registered type. Beans that implement
 * {@link ISupportInitialize} are filled between beginInit and endInit.
 */
public class DcJsonSerializer {

	/**
	 * Key of the type name in a serialized bean.
	 */
	public static final String TYPE_KEY = "_Type_";

	/**
	 * Kept in list order, so the first registered type is the fallback when reading. A later type
	 * with the same name replaces the earlier one's value but keeps its position.
	 */
	private final Map<String, IDataEntityType> typesByName = new LinkedHashMap<>();

	private final boolean includeComplexProperty;

	public DcJsonSerializer(List<IDataEntityType> dataEntityTypes) {
		this(dataEntityTypes, true);
	}

	/**
	 * DataEntitySerializer passes an empty list and its option flag here. The public constructor
	 * always writes complex properties in full.
	 */
	DcJsonSerializer(List<IDataEntityType> dataEntityTypes, boolean includeComplexProperty) {
		if (dataEntityTypes != null) {
			for (IDataEntityType type : dataEntityTypes) {
				typesByName.put(type.getName(), type);
			}
		}
		this.includeComplexProperty = includeComplexProperty;
	}

	public String serializeToString(Object dataEntity, Object context) {
		// With circular-reference detection off, an object reached twice is written out twice
		// instead of as a fastjson reference.
		return JSON.toJSONString(serializeToMap(dataEntity, context), SerializerFeature.DisableCircularReferenceDetect);
	}

	public Map<String, Object> serializeToMap(Object dataEntity, Object context) {
		if (dataEntity == null) {
			return null;
		}
		// write returns a plain value for values with no properties, so for a root such as a
		// String the result is not a Map.
		Object written = write(dataEntity, null);
		if (!(written instanceof Map)) {
			throw new IllegalArgumentException(dataEntity.getClass().getName() + " has no serializable properties");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) written;
		return map;
	}

	/**
	 * Reads the JSON into the given bean, or into a new bean of the type named in the JSON (the
	 * first registered type when it names none).
	 */
	@SuppressWarnings("unchecked")
	public Object deserializeFromString(String json, Object dataEntity) {
		if (json == null || json.trim().isEmpty()) {
			return dataEntity;
		}
		// OrderedField keeps the key order of the text, and toPlain turns JSONObjects into
		// LinkedHashMaps so the casts in readBean hold.
		Object plain = SerializationUtils.toPlain(JSON.parse(json, Feature.OrderedField));
		if (!(plain instanceof Map)) {
			throw new IllegalArgumentException("Not a serialized data entity: " + json);
		}
		// With no target the declared type is null, so readBean takes the type from _Type_ or else
		// the first registered type.
		IDataEntityType declared = dataEntity == null ? null : typeOf(dataEntity.getClass());
		return readBean((Map<String, Object>) plain, declared, dataEntity);
	}

	/**
	 * Registered bean types win on an exact class match; otherwise the type comes from OrmUtils.
	 */
	private IDataEntityType typeOf(Class<?> beanClass) {
		for (IDataEntityType type : typesByName.values()) {
			if (type instanceof DataEntityType && ((DataEntityType) type).getBeanClass() == beanClass) {
				return type;
			}
		}
		return OrmUtils.getDataEntityType(beanClass);
	}

	// ---- writing

	private Object write(Object value, IDataEntityType declared) {
		if (value == null) {
			return null;
		}
		if (value instanceof DynamicObject) {
			return writeDynamicObject((DynamicObject) value);
		}
		// Maps, collections and arrays count as plain here, so a list at the root or nested inside
		// a plain value goes to fastjson and not through types.
		if (isPlainValue(value)) {
			return plainValue(value);
		}
		// The declared type is reused only for an exact class match. A subclass instance gets its
		// own type, so _Type_ names the subclass and reading can pick it.
		IDataEntityType type = declared instanceof DataEntityType
				&& ((DataEntityType) declared).getBeanClass() == value.getClass() ? declared : typeOf(value.getClass());
		if (type.getProperties().isEmpty()) {
			return plainValue(value);
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE_KEY, type.getName());
		for (IDataEntityProperty prop : type.getProperties()) {
			Object propValue = prop.getValue(value);
			if (propValue == null) {
				continue;
			}
			if (prop instanceof ICollectionProperty) {
				// Empty or null collections are left out, and so is a primitive array, because
				// toCollection returns null for it. On reading, a missing key leaves the property
				// untouched.
				Collection<?> items = toCollection(propValue);
				if (items == null || items.isEmpty()) {
					continue;
				}
				List<Object> list = new ArrayList<>(items.size());
				for (Object item : items) {
					list.add(write(item, ((ICollectionProperty) prop).getItemType()));
				}
				map.put(prop.getName(), list);
			} else if (prop instanceof IComplexProperty) {
				// When false, complex bean properties are left out entirely.
				if (includeComplexProperty) {
					map.put(prop.getName(), write(propValue, ((IComplexProperty) prop).getComplexType()));
				}
			} else {
				// Defaults are compared as text. For example, default "0" and an Integer 0 both
				// give "0", so the entry is omitted. Reading then relies on the new bean already
				// holding that value.
				if (prop instanceof SimpleProperty && isDefault(propValue, ((SimpleProperty) prop).getDefaultValue())) {
					continue;
				}
				map.put(prop.getName(), plainValue(propValue));
			}
		}
		return map;
	}

	private Map<String, Object> writeDynamicObject(DynamicObject obj) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE_KEY, obj.getDynamicObjectType().getName());
		for (IDataEntityProperty prop : obj.getDynamicObjectType().getProperties()) {
			// Reads the stored value directly, so a collection that was never created is null and
			// skipped.
			Object value = obj.get(prop);
			if (value == null) {
				continue;
			}
			// Entry rows are always written in full, whatever includeComplexProperty is.
			if (value instanceof DynamicObjectCollection) {
				List<Object> rows = new ArrayList<>();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(writeDynamicObject(row));
				}
				map.put(prop.getName(), rows);
			} else if (value instanceof DynamicObject) {
				// With complex properties off, a referenced object is reduced to its primary key
				// value.
				map.put(prop.getName(), includeComplexProperty ? writeDynamicObject((DynamicObject) value)
						: ((DynamicObject) value).getPkValue());
			} else {
				map.put(prop.getName(), plainValue(value));
			}
		}
		return map;
	}

	private static boolean isDefault(Object value, String defaultValue) {
		if (defaultValue == null) {
			return false;
		}
		// Enums compare by name, and any other value by String.valueOf; a Boolean true, for
		// example, compares as "true".
		String text = value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
		return defaultValue.equals(text);
	}

	private static boolean isPlainValue(Object value) {
		return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum || value instanceof Date || value instanceof Map
				|| value instanceof Collection || value.getClass().isArray() || value instanceof Class;
	}

	private static Object plainValue(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Date) {
			return value;
		}
		if (value instanceof CharSequence || value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Class) {
			return ((Class<?>) value).getName();
		}
		// Everything else (maps, collections, arrays, beans) goes through fastjson and then
		// toPlain.
		return SerializationUtils.toPlain(JSON.toJSON(value));
	}

	private static Collection<?> toCollection(Object value) {
		if (value instanceof Collection) {
			return (Collection<?>) value;
		}
		// Only object arrays are converted; an int[] falls through to null.
		if (value instanceof Object[]) {
			List<Object> list = new ArrayList<>();
			for (Object item : (Object[]) value) {
				list.add(item);
			}
			return list;
		}
		return null;
	}

	// ---- reading

	@SuppressWarnings("unchecked")
	private Object readBean(Map<String, Object> map, IDataEntityType declared, Object target) {
		IDataEntityType type = declared;
		Object typeName = map.get(TYPE_KEY);
		if (typeName != null && typesByName.containsKey(typeName.toString())) {
			IDataEntityType named = typesByName.get(typeName.toString());
			// The named type replaces the declared one only when there is no declared type, or
			// when a new bean is being made and the named class is the declared class or a
			// subclass of it. With a target given, the declared type is kept so the target's own
			// properties are filled.
			if (type == null || target == null && isAssignable(type, named)) {
				type = named;
			}
		}
		// For example, a root map with no _Type_ and no target is read as the first registered
		// type.
		if (type == null && !typesByName.isEmpty()) {
			type = typesByName.values().iterator().next();
		}
		if (type == null) {
			throw new IllegalArgumentException("No data entity type to read " + typeName);
		}
		Object bean = target != null ? target : type.createInstance();
		// beginInit runs before any setter and endInit after all of them, including nested reads.
		if (bean instanceof ISupportInitialize) {
			((ISupportInitialize) bean).beginInit();
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			// Keys that are absent leave the bean's current value, such as a constructor default,
			// in place.
			if (!map.containsKey(prop.getName())) {
				continue;
			}
			Object raw = map.get(prop.getName());
			if (prop instanceof ICollectionProperty) {
				readCollection(bean, prop, raw);
			} else if (prop instanceof IComplexProperty) {
				boolean readOnly = prop instanceof ClrProperty && ((ClrProperty) prop).isReadOnly();
				if (raw instanceof Map) {
					// A read-only complex property is filled in place: the nested JSON is read
					// into the object its getter returns, and nothing is set back.
					Object existing = readOnly ? prop.getValue(bean) : null;
					Object nested = readBean((Map<String, Object>) raw, ((IComplexProperty) prop).getComplexType(), existing);
					if (!readOnly) {
						prop.setValue(bean, nested);
					}
				} else if (!readOnly) {
					// A non-map value, such as a primary key written in place of a referenced
					// object, is set as it is.
					prop.setValue(bean, raw);
				}
			} else if (!(prop instanceof ClrProperty && ((ClrProperty) prop).isReadOnly())) {
				// Parsed values (Integer, Long, BigDecimal, String, Boolean) are passed through
				// unconverted; conversion is left to the property's setValue.
				prop.setValue(bean, raw);
			}
		}
		if (bean instanceof ISupportInitialize) {
			((ISupportInitialize) bean).endInit();
		}
		return bean;
	}

	/**
	 * Any pair that is not two bean types, such as dynamic types, counts as assignable.
	 */
	private static boolean isAssignable(IDataEntityType declared, IDataEntityType named) {
		if (declared instanceof DataEntityType && named instanceof DataEntityType) {
			return ((DataEntityType) declared).getBeanClass().isAssignableFrom(((DataEntityType) named).getBeanClass());
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void readCollection(Object bean, IDataEntityProperty prop, Object raw) {
		// A non-list value reads as an empty list, so the target collection ends up cleared.
		List<Object> items = raw instanceof List ? (List<Object>) raw : new ArrayList<>();
		Collection<Object> target = (Collection<Object>) prop.getValue(bean);
		boolean readOnly = prop instanceof ClrProperty && ((ClrProperty) prop).isReadOnly();
		boolean created = false;
		// An existing collection is cleared and refilled in place, which also serves read-only
		// properties. A new collection is set back only when the property is writable.
		if (target == null) {
			target = newCollection(prop.getPropertyType());
			created = true;
		} else {
			target.clear();
		}
		IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
		Class<?> itemClass = prop instanceof CollectionProperty ? ((CollectionProperty) prop).getItemClass() : Object.class;
		for (Object item : items) {
			// Maps become beans only when the item type has properties; otherwise they stay maps
			// or are cast.
			if (item instanceof Map && itemType != null && !itemType.getProperties().isEmpty()) {
				target.add(readBean((Map<String, Object>) item, itemType, null));
			} else if (item != null && itemClass != Object.class && !itemClass.isInstance(item)) {
				// For example, an Integer parsed from JSON becomes a Long when the item class is
				// Long.
				target.add(TypeUtils.cast(item, itemClass, ParserConfig.getGlobalInstance()));
			} else {
				target.add(item);
			}
		}
		if (created && !readOnly) {
			prop.setValue(bean, target);
		}
	}

	@SuppressWarnings("unchecked")
	private static Collection<Object> newCollection(Class<?> type) {
		// An interface or abstract class cannot be instantiated, so Set types get a LinkedHashSet
		// and all others an ArrayList. Concrete classes are created through TypesContainer.
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			return Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
		}
		return (Collection<Object>) TypesContainer.createInstance(type);
	}
}
