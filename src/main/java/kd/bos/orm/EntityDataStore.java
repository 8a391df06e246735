package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The in-process store of business data: the {@link DynamicObject}s of each entity by primary
 * key. An entity's rows are loaded on first use from the classpath resource
 * /data/&lt;entity&gt;.json (an array of objects; multi-language texts as {lang: text} maps,
 * references to other entities as primary keys or nested objects, entries as arrays), typed by
 * the entity's runtime metadata. Saved objects replace the stored ones.
 */
public final class EntityDataStore {

	private static final Map<String, Map<String, DynamicObject>> ENTITIES = new LinkedHashMap<>();

	private EntityDataStore() {
	}

	/**
	 * All stored objects of the entity (the stored instances), in load order.
	 */
	public static synchronized List<DynamicObject> getAll(String entityName) {
		return new ArrayList<>(rows(entityName).values());
	}

	/**
	 * The stored object of that primary key, or null.
	 */
	public static synchronized DynamicObject get(String entityName, Object pk) {
		return rows(entityName).get(key(pk));
	}

	/**
	 * Stores the object (a copy) under its primary key, replacing the one stored before.
	 */
	public static synchronized void save(DynamicObject obj) {
		DynamicObject copy = copy(obj);
		copy.getDataEntityState().setFromDatabase(true);
		obj.getDataEntityState().setFromDatabase(true);
		rows(obj.getDynamicObjectType().getName()).put(key(obj.getPkValue()), copy);
	}

	/**
	 * A copy of the object with copies of its entry rows; referenced objects are shared.
	 */
	public static DynamicObject copy(DynamicObject obj) {
		DynamicObject copy = new DynamicObject(obj.getDynamicObjectType());
		for (IDataEntityProperty prop : obj.getDynamicObjectType().getProperties()) {
			Object value = obj.get(prop);
			if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = (DynamicObjectCollection) prop.getValue(copy);
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(copy(row));
				}
			} else if (value instanceof ILocaleValue) {
				OrmLocaleValue text = new OrmLocaleValue();
				text.putAll((ILocaleValue) value);
				copy.set(prop, text);
			} else {
				copy.set(prop, value);
			}
		}
		copy.getDataEntityState().setFromDatabase(obj.getDataEntityState().getFromDatabase());
		return copy;
	}

	static String key(Object pk) {
		if (pk instanceof DynamicObject) {
			pk = ((DynamicObject) pk).getPkValue();
		}
		return pk == null ? "" : pk.toString();
	}

	private static Map<String, DynamicObject> rows(String entityName) {
		Map<String, DynamicObject> rows = ENTITIES.get(entityName);
		if (rows == null) {
			rows = new LinkedHashMap<>();
			ENTITIES.put(entityName, rows);
			load(entityName, rows);
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static void load(String entityName, Map<String, DynamicObject> rows) {
		List<Object> items;
		try (InputStream in = EntityDataStore.class.getResourceAsStream("/data/" + entityName + ".json")) {
			if (in == null) {
				return;
			}
			items = (List<Object>) JSON.parse(readAll(in), Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the data of " + entityName, e);
		}
		DynamicObjectType type = kd.bos.entity.EntityMetadataCache.getDataEntityType(entityName);
		List<Object[]> references = new ArrayList<>();
		for (Object item : items) {
			DynamicObject obj = read((Map<String, Object>) item, type, references);
			rows.put(key(obj.getPkValue()), obj);
		}
		// References are resolved once all rows of this entity are stored, so an entity may refer
		// to itself and entities may refer to each other.
		for (Object[] ref : references) {
			DynamicObject owner = (DynamicObject) ref[0];
			IDataEntityProperty prop = (IDataEntityProperty) ref[1];
			IDataEntityType refType = ((IComplexProperty) prop).getComplexType();
			owner.set(prop, refType == null ? null : get(refType.getName(), ref[2]));
		}
	}

	@SuppressWarnings("unchecked")
	private static DynamicObject read(Map<String, Object> map, DynamicObjectType type, List<Object[]> references) {
		DynamicObject obj = new DynamicObject(type);
		for (IDataEntityProperty prop : type.getProperties()) {
			String name = prop.getName();
			if (!map.containsKey(name)) {
				continue;
			}
			Object raw = map.get(name);
			if (raw == null) {
				continue;
			}
			if (prop instanceof ICollectionProperty) {
				DynamicObjectCollection coll = (DynamicObjectCollection) prop.getValue(obj);
				DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) prop).getItemType();
				for (Object row : (List<Object>) raw) {
					coll.add(read((Map<String, Object>) row, itemType, references));
				}
			} else if (prop instanceof IComplexProperty) {
				if (raw instanceof Map) {
					obj.set(prop, read((Map<String, Object>) raw,
							(DynamicObjectType) ((IComplexProperty) prop).getComplexType(), references));
				} else {
					references.add(new Object[] { obj, prop, raw });
				}
			} else if (raw instanceof Map || ILocaleValue.class.isAssignableFrom(prop.getPropertyType())) {
				OrmLocaleValue text = new OrmLocaleValue();
				if (raw instanceof Map) {
					for (Map.Entry<String, Object> entry : ((Map<String, Object>) raw).entrySet()) {
						text.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
					}
				} else {
					text.put(LocaleValue.DEFAULT_LANG, raw.toString());
				}
				obj.set(prop, text);
			} else {
				Class<?> valueType = prop.getPropertyType();
				obj.set(prop, valueType == null || valueType == Object.class ? raw
						: TypeUtils.cast(raw, valueType, ParserConfig.getGlobalInstance()));
			}
		}
		obj.getDataEntityState().setFromDatabase(true);
		return obj;
	}

	private static String readAll(InputStream in) throws IOException {
		byte[] buffer = new byte[8192];
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
