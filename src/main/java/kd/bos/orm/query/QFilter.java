/*
 * Builds, evaluates and serializes query conditions. A filter holds one condition (property,
 * normalized operator, value) and a list of joined [and/or, filter] pairs. test evaluates its own
 * condition through testSelf and matches, then folds in the joined filters in order, each of which
 * first evaluates its own joined list. values and collect gather the property values, and a
 * condition holds when any one of them matches; comparisons go through plain, equalsValue, compare
 * and the number and boolean conversions. toSerializedString and fromSerializedString carry the
 * same structure through a JSON map with typed values, and toString renders it as bracketed text.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;

/**
 * A query condition "property operator value", joined with further conditions by and/or.
 * <p>
 * Operators: =, &lt;&gt; (also !=), &gt;, &lt;, &gt;=, &lt;=, in, not in, like, not like (with %
 * and _ wildcards, ignoring case), ftlike (full-text: the value is contained in any of the
 * comma-separated properties; with prefix matching it must start one), is null, is not null.
 * <p>
 * {@link #and(QFilter)} and {@link #or(QFilter)} change this filter and return it; the joined
 * conditions are evaluated left to right, so a.and(b).or(c) means (a and b) or c.
 * {@link #test(DynamicObject)} evaluates the filter on a data entity: a dotted property walks
 * through referenced objects and entry rows (any row may match); a referenced object compares
 * by its primary key.
 */
public class QFilter {

	private static final String AND = "and";

	private static final String OR = "or";

	private static final String FTLIKE = "ftlike";

	private static final String FTLIKE_PREFIX = "ftlike prefix";

	/**
	 * For the ftlike operators, a comma-joined list of fields.
	 */
	private String property;

	private String cp;

	private Object value;

	/**
	 * The joined conditions in the order they were added, each as [AND or OR, filter]; a joined
	 * filter is held by reference, so later changes to it show up here.
	 */
	private final List<Object[]> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		// Only a null operator is refused here; an unknown operator is accepted and throws only
		// when matches reaches it during test.
		if (cp == null) {
			throw new IllegalArgumentException("The compare operator is null");
		}
		this.property = property;
		this.cp = normalize(cp);
		this.value = value;
	}

	private static String normalize(String cp) {
		// Example: " NOT   In " becomes "not in", and "!=" becomes "<>", so matches needs only one
		// case for inequality.
		String op = cp.trim().toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
		return "!=".equals(op) ? "<>" : op;
	}

	/**
	 * Full-text condition: the text is contained in any of the fields.
	 */
	public static QFilter ftlike(String text, String... fields) {
		return ftlike(false, text, fields);
	}

	/**
	 * Full-text condition; with prefix the text must start one of the fields.
	 */
	public static QFilter ftlike(boolean prefix, String text, String... fields) {
		// The fields are joined with commas into the property, and testSelf splits it again and
		// trims each field.
		return new QFilter(String.join(",", fields), prefix ? FTLIKE_PREFIX : FTLIKE, text);
	}

	public QFilter and(QFilter filter) {
		// This filter itself changes and is returned, so every holder of this instance sees the
		// added condition.
		nests.add(new Object[] { AND, filter });
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter or(QFilter filter) {
		nests.add(new Object[] { OR, filter });
		return this;
	}

	public QFilter or(String property, String cp, Object value) {
		return or(new QFilter(property, cp, value));
	}

	/**
	 * A deep copy: changing the copy leaves this filter as it is.
	 */
	public QFilter copy() {
		// Arrays and collections in the value are copied one level deep; other values, such as
		// referenced objects, are shared with the copy.
		QFilter copy = new QFilter(property, cp, value instanceof Object[] ? ((Object[]) value).clone()
				: value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value);
		for (Object[] nest : nests) {
			copy.nests.add(new Object[] { nest[0], ((QFilter) nest[1]).copy() });
		}
		return copy;
	}

	// ---- evaluation

	/**
	 * True when the data entity meets this filter and its joined conditions.
	 */
	public boolean test(DynamicObject obj) {
		boolean result = testSelf(obj);
		for (Object[] nest : nests) {
			// Example: a.and(b).or(c) starts from a, then a && b, then (a && b) || c; a joined
			// filter evaluates its own list first, so a.and(b.or(c)) means a and (b or c).
			boolean next = ((QFilter) nest[1]).test(obj);
			result = AND.equals(nest[0]) ? result && next : result || next;
		}
		return result;
	}

	private boolean testSelf(DynamicObject obj) {
		if (FTLIKE.equals(cp) || FTLIKE_PREFIX.equals(cp)) {
			// A null search text becomes "", which every non-null field text contains.
			String text = value == null ? "" : value.toString().toLowerCase(Locale.ENGLISH);
			for (String field : property.split(",")) {
				// Example: ftlike("ab", "number,name") holds when name is "xABy", because both
				// sides are lower-cased; with prefix, a field text must start with "ab". Each
				// language of a multi-language field is tried.
				for (Object v : values(obj, field.trim())) {
					for (String s : texts(v)) {
						String lower = s.toLowerCase(Locale.ENGLISH);
						if (FTLIKE_PREFIX.equals(cp) ? lower.startsWith(text) : lower.contains(text)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		List<Object> found = values(obj, property);
		if (found.isEmpty()) {
			// When the path reaches no value at all, such as an entry with no rows, null is tested
			// once, so "is null" holds and "=" against a non-null value fails.
			found = Collections.singletonList(null);
		}
		// One matching value is enough: for entry rows with qty 1 and 2, "qty <> 1" holds through
		// the second row, and "not in" behaves the same way.
		for (Object v : found) {
			if (matches(v)) {
				return true;
			}
		}
		return false;
	}

	private boolean matches(Object actual) {
		switch (cp) {
		case "is null":
			// The empty string counts as null for both null tests.
			return actual == null || "".equals(actual);
		case "is not null":
			return actual != null && !"".equals(actual);
		case "=":
			return equalsValue(actual, value);
		case "<>":
			return !equalsValue(actual, value);
		case "in":
			return inValues(actual);
		case "not in":
			return !inValues(actual);
		case "like":
			return like(actual);
		case "not like":
			return !like(actual);
		case ">":
			return compare(actual, value) > 0;
		case "<":
			return compare(actual, value) < 0;
		case ">=":
			return compare(actual, value) >= 0;
		case "<=":
			return compare(actual, value) <= 0;
		default:
			throw new IllegalArgumentException("Unsupported compare operator: " + cp);
		}
	}

	private boolean inValues(Object actual) {
		// The value is spread into candidates (collections, object arrays, primitive arrays); a
		// single value is its own only candidate, so "in 5" works like "= 5" and a null value
		// matches a null property.
		for (Object candidate : asList(value)) {
			if (equalsValue(actual, candidate)) {
				return true;
			}
		}
		return false;
	}

	private boolean like(Object actual) {
		if (actual == null || value == null) {
			return false;
		}
		// % becomes .*, _ becomes ., and every other character is quoted; "a%c" matches "ABC" and
		// "ac" but not "abcd", since the whole text must match.
		StringBuilder regex = new StringBuilder();
		for (char c : value.toString().toCharArray()) {
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		Pattern pattern = Pattern.compile(regex.toString(),
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
		// A multi-language text matches when any of its languages does; a referenced object is
		// matched by the text of its primary key.
		for (String text : texts(actual)) {
			if (pattern.matcher(text).matches()) {
				return true;
			}
		}
		return false;
	}

	private static List<Object> asList(Object value) {
		List<Object> list = new ArrayList<>();
		if (value instanceof Collection) {
			list.addAll((Collection<?>) value);
		} else if (value instanceof Object[]) {
			Collections.addAll(list, (Object[]) value);
		} else if (value != null && value.getClass().isArray()) {
			int length = java.lang.reflect.Array.getLength(value);
			for (int i = 0; i < length; i++) {
				list.add(java.lang.reflect.Array.get(value, i));
			}
		} else {
			list.add(value);
		}
		return list;
	}

	private static List<String> texts(Object value) {
		List<String> texts = new ArrayList<>();
		if (value instanceof ILocaleValue) {
			for (String text : ((ILocaleValue) value).values()) {
				// Null language texts are skipped, so a text whose languages are all null gives no
				// candidates.
				if (text != null) {
					texts.add(text);
				}
			}
		} else if (value != null) {
			texts.add(plain(value).toString());
		}
		return texts;
	}

	private static Object plain(Object value) {
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		if (value instanceof Character) {
			// A Character becomes a String so that '5' can parse as a number in toNumber and equal
			// 5.
			return value.toString();
		}
		return value;
	}

	private static boolean equalsValue(Object actual, Object expected) {
		if (actual instanceof ILocaleValue) {
			// A multi-language value equals the expected value when any of its language texts
			// does, and equals null only when it holds no texts.
			for (String text : texts(actual)) {
				if (equalsValue(text, expected)) {
					return true;
				}
			}
			return expected == null && ((ILocaleValue) actual).isEmpty();
		}
		Object a = plain(actual);
		Object b = plain(expected);
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			// When either side is a boolean, both are compared as booleans, where 1, "1" and
			// "true" in any case are true; so true equals 1 and false equals "no".
			return toBoolean(a) == toBoolean(b);
		}
		BigDecimal na = toNumber(a);
		BigDecimal nb = toNumber(b);
		// Numbers compare by value only when at least one side is a Number: 1 equals "1.00", but
		// "1" and "1.0", both strings, fall through to text comparison and differ.
		if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
			return na.compareTo(nb) == 0;
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).getTime() == ((Date) b).getTime();
		}
		// Any remaining pair, including a Date against a non-Date, compares by toString.
		return a.toString().equals(b.toString());
	}

	private static int compare(Object actual, Object expected) {
		Object a = plain(actual);
		Object b = plain(expected);
		if (a == null || b == null) {
			// Null is smaller than any value.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		BigDecimal na = toNumber(a);
		BigDecimal nb = toNumber(b);
		// Unlike equalsValue, two numeric strings compare as numbers here, so "10" > "9" holds.
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		return a.toString().compareTo(b.toString());
	}

	private static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// intValue truncates, so 0.5 counts as false.
			return ((Number) value).intValue() != 0;
		}
		String text = value.toString().trim();
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}

	private static BigDecimal toNumber(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof String) {
			try {
				// The text is trimmed before parsing; text that is not a number gives null, which
				// leaves the comparison to text.
				return new BigDecimal(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * The values of a (dotted) property of the object: several when the path crosses entry rows.
	 */
	private static List<Object> values(DynamicObject obj, String path) {
		List<Object> result = new ArrayList<>();
		collect(obj, path, result);
		return result;
	}

	private static void collect(Object current, String path, List<Object> result) {
		if (current instanceof DynamicObjectCollection) {
			for (DynamicObject row : (DynamicObjectCollection) current) {
				collect(row, path, result);
			}
			return;
		}
		if (!(current instanceof DynamicObject)) {
			return;
		}
		DynamicObject obj = (DynamicObject) current;
		// A property named exactly by the path is read first, and a collection value is flattened
		// into its rows. Otherwise the path is split at its first dot and the rest is followed
		// into the referenced object or into each entry row. Example: "entry.qty" over rows with
		// qty 1 and 2 gives [1, 2]; a null reference gives nothing.
		if (obj.containsProperty(path)) {
			Object v = obj.get(path);
			if (v instanceof DynamicObjectCollection) {
				result.addAll((DynamicObjectCollection) v);
			} else {
				result.add(v);
			}
			return;
		}
		int dot = path.indexOf('.');
		if (dot > 0 && obj.containsProperty(path.substring(0, dot))) {
			collect(obj.get(path.substring(0, dot)), path.substring(dot + 1), result);
			return;
		}
		// A path that none of the cases above handles is read by obj.get as written.
		result.add(obj.get(path));
	}

	// ---- serialization

	/**
	 * This filter with its joined conditions as JSON text, read back by
	 * {@link #fromSerializedString(String)}. Values keep their Java types.
	 */
	public String toSerializedString() {
		// The keys are p (property), cp (operator), v (a {t: type tag, v: text} value) and n
		// (joined [op, f] items); every scalar value is written as text together with its tag.
		return JSON.toJSONString(toMap());
	}

	public static QFilter fromSerializedString(String text) {
		return fromMap(JSON.parseObject(text));
	}

	private Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("p", property);
		map.put("cp", cp);
		map.put("v", writeValue(value));
		if (!nests.isEmpty()) {
			List<Object> list = new ArrayList<>();
			for (Object[] nest : nests) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("op", nest[0]);
				item.put("f", ((QFilter) nest[1]).toMap());
				list.add(item);
			}
			map.put("n", list);
		}
		return map;
	}

	private static QFilter fromMap(JSONObject map) {
		// The operator passes through the constructor again, so it is normalized when read back as
		// well.
		QFilter filter = new QFilter(map.getString("p"), map.getString("cp"), readValue(map.getJSONObject("v")));
		JSONArray list = map.getJSONArray("n");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject item = list.getJSONObject(i);
				filter.nests.add(new Object[] { item.getString("op"), fromMap(item.getJSONObject("f")) });
			}
		}
		return filter;
	}

	private static Map<String, Object> writeValue(Object value) {
		Map<String, Object> map = new LinkedHashMap<>();
		// A referenced object is stored as its primary key, so it reads back as that key, not as
		// the object.
		Object v = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
		if (v == null) {
			map.put("t", "null");
		} else if (v instanceof Collection || v.getClass().isArray()) {
			List<Object> items = new ArrayList<>();
			for (Object item : asList(v)) {
				items.add(writeValue(item));
			}
			map.put("t", "array");
			map.put("v", items);
		} else {
			String type;
			Object text = v.toString();
			// Integer, Short and Byte read back as Integer; Number kinds other than Long, such as
			// Double, read back as BigDecimal; dates are stored as epoch milliseconds; any other
			// type is stored by toString and reads back as a String.
			if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
				type = "int";
			} else if (v instanceof Long) {
				type = "long";
			} else if (v instanceof Number) {
				type = "decimal";
			} else if (v instanceof Boolean) {
				type = "boolean";
			} else if (v instanceof Character) {
				type = "char";
			} else if (v instanceof Date) {
				type = "date";
				text = String.valueOf(((Date) v).getTime());
			} else {
				type = "string";
			}
			map.put("t", type);
			map.put("v", text);
		}
		return map;
	}

	private static Object readValue(JSONObject map) {
		if (map == null) {
			return null;
		}
		String type = map.getString("t");
		switch (type) {
		case "null":
			return null;
		case "array":
			JSONArray items = map.getJSONArray("v");
			Object[] values = new Object[items.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = readValue(items.getJSONObject(i));
			}
			return values;
		case "int":
			return Integer.valueOf(map.getString("v"));
		case "long":
			return Long.valueOf(map.getString("v"));
		case "decimal":
			return new BigDecimal(map.getString("v"));
		case "boolean":
			return Boolean.valueOf(map.getString("v"));
		case "char":
			// A char is read back as the first character of its text.
			return map.getString("v").charAt(0);
		case "date":
			return new Date(Long.parseLong(map.getString("v")));
		default:
			return map.getString("v");
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(property).append(' ').append(cp);
		// "is null" and "is not null" print no value; strings are quoted, and object arrays are
		// printed with Arrays.toString.
		if (!cp.startsWith("is ")) {
			Object v = value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value;
			sb.append(' ').append(v instanceof String ? "'" + v + "'" : v);
		}
		for (Object[] nest : nests) {
			// Each joined filter wraps everything printed before it: a = 1, then and b = 2, then
			// or c = 3 prints as ((a = 1) and (b = 2)) or (c = 3).
			sb.insert(0, '(').append(") ").append(nest[0]).append(" (").append(nest[1]).append(')');
		}
		return sb.toString();
	}
}
