package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A data entity whose shape is given by a {@link DynamicObjectType}: one value per property,
 * read and written by property name, ordinal or property.
 * <p>
 * Names are matched exactly first, then ignoring case. A dotted name ("country.name") walks
 * through referenced objects; "x_id" gives the primary key of the object referenced by "x".
 * Reading a name that the type does not have gives null.
 */
public class DynamicObject {

	private DynamicObjectType dynamicObjectType;

	private Object[] values;

	private Object parent;

	private final DataEntityState dataEntityState = new DataEntityState();

	private final BitSet lastDirty = new BitSet();

	public DynamicObject(DynamicObjectType type) {
		this.dynamicObjectType = type;
		this.values = new Object[type.getProperties().size()];
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof DynamicProperty && ((DynamicProperty) prop).getDefaultValue() != null) {
				set(prop, ((DynamicProperty) prop).getDefaultValue());
			}
		}
	}

	public DynamicObjectType getDataEntityType() {
		return dynamicObjectType;
	}

	public DynamicObjectType getDynamicObjectType() {
		return dynamicObjectType;
	}

	/**
	 * The owner: the collection's owner row for an entry row, or null for a root object.
	 */
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	public DataEntityState getDataEntityState() {
		return dataEntityState;
	}

	/**
	 * Change marks of this object; bit 0 marks the object as changed.
	 */
	public BitSet getLastDirty() {
		return lastDirty;
	}

	public boolean containsProperty(String name) {
		return dynamicObjectType.getProperties().containsKey(name);
	}

	private int indexOf(IDataEntityProperty prop) {
		if (prop instanceof DynamicProperty && ((DynamicProperty) prop).getParent() == dynamicObjectType) {
			return ((DynamicProperty) prop).getOrdinal();
		}
		IDataEntityProperty own = dynamicObjectType.getProperties().get(prop.getName());
		if (own instanceof DynamicProperty) {
			return ((DynamicProperty) own).getOrdinal();
		}
		return -1;
	}

	/**
	 * The stored value of the property (no defaults created).
	 */
	public Object get(IDataEntityProperty prop) {
		int index = indexOf(prop);
		if (index < 0 || index >= values.length) {
			return null;
		}
		return values[index];
	}

	public void set(IDataEntityProperty prop, Object value) {
		int index = indexOf(prop);
		if (index < 0) {
			throw new IllegalArgumentException("Type " + dynamicObjectType.getName() + " has no property "
					+ prop.getName());
		}
		if (index >= values.length) {
			values = Arrays.copyOf(values, Math.max(index + 1, dynamicObjectType.getProperties().size()));
		}
		values[index] = value;
	}

	public Object get(int ordinal) {
		return get(dynamicObjectType.getProperties().get(ordinal));
	}

	public void set(int ordinal, Object value) {
		set(dynamicObjectType.getProperties().get(ordinal), value);
	}

	/**
	 * The value of the named property; see the class comment for dotted names.
	 */
	public Object get(String name) {
		if (name == null) {
			return null;
		}
		IDataEntityProperty prop = dynamicObjectType.getProperties().get(name);
		if (prop != null) {
			return prop.getValue(this);
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			Object head = get(name.substring(0, dot));
			if (head instanceof DynamicObject) {
				return ((DynamicObject) head).get(name.substring(dot + 1));
			}
			return null;
		}
		if (name.endsWith("_id")) {
			IDataEntityProperty ref = dynamicObjectType.getProperties().get(name.substring(0, name.length() - 3));
			if (ref instanceof IComplexProperty) {
				Object refObj = ref.getValue(this);
				return refObj instanceof DynamicObject ? ((DynamicObject) refObj).getPkValue() : refObj;
			}
		}
		return null;
	}

	/**
	 * Sets the named property; fails when the type has no property of that name.
	 */
	public void set(String name, Object value) {
		IDataEntityProperty prop = dynamicObjectType.getProperties().get(name);
		if (prop == null) {
			throw new IllegalArgumentException("Type " + dynamicObjectType.getName() + " has no property " + name);
		}
		prop.setValue(this, value);
	}

	/**
	 * The primary key value: the value of the type's primary key, else of a property "id".
	 */
	public Object getPkValue() {
		ISimpleProperty pk = dynamicObjectType.getPrimaryKey();
		if (pk != null) {
			return get(pk);
		}
		return get("id");
	}

	public String getString(String name) {
		return toText(get(name));
	}

	public String getString(int ordinal) {
		return toText(get(ordinal));
	}

	public long getLong(String name) {
		return toLong(get(name));
	}

	public long getLong(int ordinal) {
		return toLong(get(ordinal));
	}

	public int getInt(String name) {
		return (int) toLong(get(name));
	}

	public int getInt(int ordinal) {
		return (int) toLong(get(ordinal));
	}

	public boolean getBoolean(String name) {
		return toBoolean(get(name));
	}

	public boolean getBoolean(int ordinal) {
		return toBoolean(get(ordinal));
	}

	/**
	 * The decimal value, BigDecimal.ZERO for null.
	 */
	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		if (value == null) {
			return BigDecimal.ZERO;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		return new BigDecimal(value.toString().trim());
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObject getDynamicObject(int ordinal) {
		return (DynamicObject) get(ordinal);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(int ordinal) {
		return (DynamicObjectCollection) get(ordinal);
	}

	/**
	 * The value as a LocaleString: a localized value as is, any other value as the text of the
	 * current language; null for null.
	 */
	public LocaleString getLocaleString(String name) {
		Object value = get(name);
		if (value == null || value instanceof LocaleString) {
			return (LocaleString) value;
		}
		if (value instanceof ILocaleValue) {
			return LocaleString.fromMap((ILocaleValue) value);
		}
		return new LocaleString(value.toString());
	}

	private static String toText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof DynamicObject) {
			Object pk = ((DynamicObject) value).getPkValue();
			return pk == null ? null : pk.toString();
		}
		return value.toString();
	}

	private static long toLong(Object value) {
		if (value == null) {
			return 0L;
		}
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
			if (value == null) {
				return 0L;
			}
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return 0L;
		}
		return new BigDecimal(text).longValue();
	}

	private static boolean toBoolean(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		String text = value.toString().trim();
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(dynamicObjectType.getName()).append('{');
		int i = 0;
		for (IDataEntityProperty prop : dynamicObjectType.getProperties()) {
			Object value = get(prop);
			if (i++ > 0) {
				sb.append(", ");
			}
			sb.append(prop.getName()).append('=');
			if (value instanceof DynamicObject) {
				sb.append(((DynamicObject) value).getPkValue());
			} else if (value instanceof DynamicObjectCollection) {
				sb.append('[').append(((DynamicObjectCollection) value).size()).append(" rows]");
			} else {
				sb.append(value);
			}
		}
		return sb.append('}').toString();
	}
}
