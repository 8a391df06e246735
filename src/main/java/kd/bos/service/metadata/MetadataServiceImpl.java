/*
 * Serves three metadata reads: stored runtime copies straight from the store, a form's client
 * metadata re-serialized from a bundled resource, and a scan that finds which designer fields are
 * named in texts elsewhere in a metadata tree. The scan walks maps and lists recursively once per
 * field, skipping the field's own element, and records the name of each element whose text
 * mentions the key.
 */
package kd.bos.service.metadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * The metadata service of this process. Runtime copies come from the {@link RuntimeMetaStore};
 * the client metadata of a form is the member "clientMeta" of the resource
 * {@code /metadata/<formId>.json}.
 */
public class MetadataServiceImpl implements MetadataService {

	private static final String CLIENT_META = "clientMeta";

	@Override
	public String loadFormRuntimeMeta(String formNumber, String runtimeMetaType, String key) {
		// The store lowercases the form number, so "SAL_ORDER" and "sal_order" read the same copy,
		// while meta type and key must match exactly.
		return RuntimeMetaStore.get(formNumber, runtimeMetaType, key);
	}

	@Override
	public String loadClientFormMeta(String formId) {
		// Blank ids give null without touching resources; otherwise surrounding spaces are dropped
		// before building the path.
		if (formId == null || formId.trim().isEmpty()) {
			return null;
		}
		String text = readResource("/metadata/" + formId.trim() + ".json");
		if (text == null) {
			return null;
		}
		JSONObject meta = JSON.parseObject(text);
		// Text that parses to no object, or an object without the member, gives null.
		Object clientMeta = meta == null ? null : meta.get(CLIENT_META);
		// The member is written back as JSON, so a string member comes back quoted and a nested
		// object as its JSON text.
		return clientMeta == null ? null : JSON.toJSONString(clientMeta);
	}

	/**
	 * A field counts as referenced when an element of the metadata other than the field itself
	 * (an object whose id and key differ from the field's) holds a text that names the field key
	 * as a whole word, as formulas, rules and filter conditions do.
	 */
	@Override
	public List<Map<String, Object>> getFiledReferencedList(Map<String, Object> metadata,
			List<Map<String, Object>> fields) {
		List<Map<String, Object>> result = new ArrayList<>();
		if (metadata == null || fields == null) {
			return result;
		}
		for (Map<String, Object> field : fields) {
			Object keyObj = field.get("key");
			// Fields without a usable key are skipped and so never appear in the result.
			if (keyObj == null || String.valueOf(keyObj).trim().isEmpty()) {
				continue;
			}
			String key = String.valueOf(keyObj).trim();
			String id = field.get("id") == null ? null : String.valueOf(field.get("id"));
			// The key is matched literally and as a whole word, where word characters are ASCII
			// letters, digits and underscore, ignoring case: for key "price", "price*qty" and
			// "PRICE > 0" match but "unitprice" and "price_2" do not.
			Pattern pattern = Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(key) + "(?![A-Za-z0-9_])",
					Pattern.CASE_INSENSITIVE);
			List<String> referencedBy = new ArrayList<>();
			// Each field gets a fresh identity set, so nodes seen while scanning one field are
			// scanned again for the next.
			collect(metadata, null, key, id, pattern, referencedBy, new IdentityHashMap<>());
			if (!referencedBy.isEmpty()) {
				// The item copies every entry of the field and adds the list, leaving the caller's
				// map untouched; results keep the input order of fields.
				Map<String, Object> item = new LinkedHashMap<>(field);
				item.put("referencedBy", referencedBy);
				result.add(item);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void collect(Object node, Map<String, Object> owner, String key, String id, Pattern pattern,
			List<String> referencedBy, Map<Object, Boolean> seen) {
		if (node instanceof Map) {
			// Each map is visited once per field by identity, which stops cycles and repeated
			// scans of shared subtrees.
			if (seen.put(node, Boolean.TRUE) != null) {
				return;
			}
			Map<String, Object> map = (Map<String, Object>) node;
			// The field's own element and everything under it are skipped, so its own settings do
			// not count as a reference to it.
			if (isField(map, key, id)) {
				return;
			}
			for (Object value : map.values()) {
				collect(value, map, key, id, pattern, referencedBy, seen);
			}
		} else if (node instanceof List) {
			for (Object value : (List<Object>) node) {
				// Strings in a list are credited to the map holding the list.
				collect(value, owner, key, id, pattern, referencedBy, seen);
			}
		} else if (node instanceof String && owner != null && pattern.matcher((String) node).find()) {
			String ref = elementName(owner);
			if (!referencedBy.contains(ref)) {
				referencedBy.add(ref);
			}
		}
	}

	private static boolean isField(Map<String, Object> map, String key, String id) {
		// "Id" wins over "id" whenever present, even with a null value, in which case the id check
		// is skipped; ids compare exactly while keys ignore case.
		Object mapId = map.containsKey("Id") ? map.get("Id") : map.get("id");
		if (id != null && mapId != null && id.equals(String.valueOf(mapId))) {
			return true;
		}
		Object mapKey = map.containsKey("Key") ? map.get("Key") : map.get("key");
		return mapKey != null && key.equalsIgnoreCase(String.valueOf(mapKey));
	}

	private static String elementName(Map<String, Object> map) {
		// The first non-null of these names the element; with none, the element is listed as "".
		for (String k : new String[] { "Key", "key", "Id", "id", "Name", "name" }) {
			Object v = map.get(k);
			if (v != null) {
				return String.valueOf(v);
			}
		}
		return "";
	}

	private static String readResource(String path) {
		try (InputStream in = MetadataServiceImpl.class.getResourceAsStream(path)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The bytes are decoded as UTF-8.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.bOS, "Cannot read " + path);
		}
	}
}
