package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Plain JSON (fastjson) and Base64 object serialization.
 * <p>
 * When JSON is read into a map, a list or Object, objects become {@link LinkedHashMap}s, arrays
 * {@link ArrayList}s, integers {@link Integer} (or {@link Long} when too large) and decimals
 * {@link java.math.BigDecimal}. Beans are mapped through their getters and setters.
 */
public class SerializationUtils {

	private SerializationUtils() {
	}

	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
	}

	/**
	 * The object of that class read from the JSON text; null for null or blank text.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJsonString(String json, Class<T> type) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		if (isPlainTarget(type)) {
			Object plain = toPlain(JSON.parse(json, Feature.OrderedField));
			return (T) adapt(plain, type);
		}
		return JSON.parseObject(json, type);
	}

	/**
	 * The list of items of that class read from a JSON array; null for null or blank text. Items
	 * read as maps are plain maps.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJsonStringToList(String json, Class<?> itemType) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		if (isPlainTarget(itemType)) {
			return (List<T>) toPlain(JSON.parseArray(json));
		}
		return (List<T>) new ArrayList<>(JSON.parseArray(json, itemType));
	}

	/**
	 * The object written with Java serialization, as Base64 text.
	 */
	public static String serializeToBase64(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj instanceof Serializable || obj == null ? obj : toPlain(JSON.toJSON(obj)));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot serialize " + obj.getClass().getName(), e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * The object read back from {@link #serializeToBase64(Object)} text.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deSerializeFromBase64(String base64) {
		if (base64 == null || base64.isEmpty()) {
			return null;
		}
		byte[] bytes = Base64.getDecoder().decode(base64);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (T) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot deserialize Base64 data", e);
		}
	}

	private static boolean isPlainTarget(Class<?> type) {
		return type == Object.class || Map.class.isAssignableFrom(type) && type.isAssignableFrom(LinkedHashMap.class)
				|| Collection.class.isAssignableFrom(type) && !type.isInterface() && type.getName().startsWith("java.")
				|| Collection.class.isAssignableFrom(type) && type.isInterface();
	}

	@SuppressWarnings("unchecked")
	private static Object adapt(Object plain, Class<?> type) {
		if (!(plain instanceof List) || type.isInstance(plain)) {
			return plain;
		}
		if (type.isInterface()) {
			return Set.class.isAssignableFrom(type) ? new LinkedHashSet<>((List<?>) plain) : plain;
		}
		try {
			Collection<Object> coll = (Collection<Object>) type.getDeclaredConstructor().newInstance();
			coll.addAll((List<?>) plain);
			return coll;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName(), e);
		}
	}

	/**
	 * Turns parsed JSON (JSONObject, JSONArray) into plain LinkedHashMaps and ArrayLists, deeply.
	 */
	static Object toPlain(Object value) {
		if (value instanceof JSONObject || value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(entry.getKey()), toPlain(entry.getValue()));
			}
			return map;
		}
		if (value instanceof JSONArray || value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				list.add(toPlain(item));
			}
			return list;
		}
		return value;
	}
}
