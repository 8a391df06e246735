/*
 * Runs queries entirely in memory over the rows the EntityDataStore holds. queryDataSet does the
 * work: it keeps the objects that meet every filter and expands each into one context per row of
 * the entry a select field reads from. It then sorts the contexts, projects each onto the selected
 * paths, optionally drops duplicate rows, and cuts the start/top window into a MemoryDataSet. The
 * shorter queryDataSet overloads fill in start 0, no limit or no distinctable, and query turns the
 * data set into plain DynamicObjects through toPlainDynamicObjectCollection. The static helpers
 * keep no state and pass the parsed fields between them as [path, column name] pairs.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/**
 * Queries the business data of an entity held in the {@link EntityDataStore}.
 * <p>
 * Select fields are comma-separated property paths ("id,name,country.name"), each optionally
 * renamed with "as"; a path starting with an entry name gives one row per entry row. Filters
 * are all met (and); order by is "path [asc|desc], ..."; start skips rows (a negative start
 * counts as 0) and top limits them (top &lt; 0 means all). Results are plain rows named by the
 * selected fields (names ignore case).
 */
public class ORM {

	public static ORM create() {
		return new ORM();
	}

	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
		// The entity name also serves as the algo key, and a top of -1 keeps every matching row.
		return toPlainDynamicObjectCollection(queryDataSet(entityName, entityName, selectFields, filters, orderBy, -1));
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		return queryDataSet(algoKey, entityName, selectFields, filters, null, 0, -1, null);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy, int top) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, 0, top, null);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy, int top, WithEntityEntryDistinctable distinctable) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, 0, top, distinctable);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy, int start, int top, WithEntityEntryDistinctable distinctable) {
		String[][] fields = parseFields(selectFields);
		List<DynamicObject> matched = new ArrayList<>();
		// Filters test whole objects before entry rows are expanded, so a filter on an entry field
		// keeps or drops an object together with all of its entry rows.
		for (DynamicObject obj : EntityDataStore.getAll(entityName)) {
			if (meets(obj, filters)) {
				matched.add(obj);
			}
		}
		List<Object[]> rows = new ArrayList<>();
		List<DynamicObject[]> contexts = new ArrayList<>();
		for (DynamicObject obj : matched) {
			// Each matched object gives one [object, entry row] context per row of the entry being
			// selected from, or a single context whose entry row is null; selecting from an entry
			// with 3 rows gives 3 rows for that object.
			for (DynamicObject entryRow : entryRows(obj, fields)) {
				contexts.add(new DynamicObject[] { obj, entryRow });
			}
		}
		// Sorting happens before projection and windowing, so order by may name paths that are not
		// selected, and start/top apply to the rows already sorted.
		sort(contexts, orderBy);
		Set<List<Object>> seen = new LinkedHashSet<>();
		for (DynamicObject[] context : contexts) {
			Object[] row = new Object[fields.length];
			for (int i = 0; i < fields.length; i++) {
				row[i] = resolve(context, fields[i][0]);
			}
			// Any non-null distinctable turns on de-duplication; two rows are equal when all of
			// their columns are equal by List equality, and the first one in sort order is kept.
			if (distinctable != null && !seen.add(Arrays.asList(row))) {
				continue;
			}
			rows.add(row);
		}
		int from = Math.max(start, 0);
		// Window example over 10 rows: start 3 and top 4 give rows 3 to 6; start 12 gives no rows;
		// top 0 also gives none, because to equals from.
		int to = top < 0 ? rows.size() : Math.min(rows.size(), from + top);
		List<Object[]> window = from >= rows.size() ? new ArrayList<Object[]>() : rows.subList(from, Math.max(from, to));
		String[] names = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			// Each column is named by its "as" alias, or else by the path itself.
			names[i] = fields[i][1];
		}
		return new MemoryDataSet(names, window);
	}

	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
		return toPlainDynamicObjectCollection(ds, 0, -1);
	}

	/**
	 * The rows of the data set as plain objects whose properties are the columns, skipping start
	 * rows (a negative start counts as 0) and keeping at most limit rows (limit &lt; 0: all).
	 */
	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds, int start, int limit) {
		DynamicObjectType type = new DynamicObjectType("plain");
		for (String name : ds.getFieldNames()) {
			// Every column becomes an Object-typed property named after its data set field, so the
			// values keep the types the data set held.
			type.registerSimpleProperty(name, Object.class);
		}
		DynamicObjectCollection result = new DynamicObjectCollection(type, null);
		int index = 0;
		int from = Math.max(start, 0);
		for (Row row : ds) {
			// Example: start 2 and limit 3 over 10 rows give rows 2, 3 and 4; the limit is checked
			// before a row is added, so limit 0 gives no rows.
			if (index++ < from) {
				continue;
			}
			if (limit >= 0 && result.size() >= limit) {
				break;
			}
			DynamicObject obj = new DynamicObject(type);
			for (int i = 0; i < type.getProperties().size(); i++) {
				obj.set(i, row.get(i));
			}
			result.add(obj);
		}
		return result;
	}

	static boolean meets(DynamicObject obj, QFilter[] filters) {
		// A null array or a null element is skipped, so an empty or missing filter set matches
		// every object.
		if (filters != null) {
			for (QFilter filter : filters) {
				if (filter != null && !filter.test(obj)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * [path, column name] per select field.
	 */
	private static String[][] parseFields(String selectFields) {
		List<String[]> fields = new ArrayList<>();
		if (selectFields != null) {
			for (String part : selectFields.split(",")) {
				String field = part.trim();
				// Empty parts, for example from ",," or a trailing comma, are dropped.
				if (field.isEmpty()) {
					continue;
				}
				String[] words = field.split("\\s+");
				// "country.name as cname" splits into three words and gives path country.name with
				// column cname; any other shape, such as "a b", is kept whole as both the path and
				// the name.
				if (words.length == 3 && "as".equalsIgnoreCase(words[1])) {
					fields.add(new String[] { words[0], words[2] });
				} else {
					fields.add(new String[] { field, field });
				}
			}
		}
		return fields.toArray(new String[0][]);
	}

	/**
	 * The rows of the first entry that a select field starts with; one null row when no field
	 * selects from an entry or the entry is empty.
	 */
	private static List<DynamicObject> entryRows(DynamicObject obj, String[][] fields) {
		for (String[] field : fields) {
			// Only the first select field whose text before the first dot names an entry counts;
			// if that entry is empty, the search ends with the single null row, so the object
			// still gives one row with nulls in the entry columns.
			int dot = field[0].indexOf('.');
			if (dot > 0) {
				IDataEntityProperty prop = obj.getDynamicObjectType().getProperty(field[0].substring(0, dot));
				if (prop instanceof ICollectionProperty) {
					DynamicObjectCollection rows = (DynamicObjectCollection) prop.getValue(obj);
					if (!rows.isEmpty()) {
						return rows;
					}
					break;
				}
			}
		}
		List<DynamicObject> single = new ArrayList<>(1);
		single.add(null);
		return single;
	}

	private static Object resolve(DynamicObject[] context, String path) {
		DynamicObject obj = context[0];
		int dot = path.indexOf('.');
		// Only a path whose first segment is an entry reads from the context's entry row, giving
		// null when there is none; every other path, dotted or not, goes to obj.get on the main
		// object exactly as written.
		if (dot > 0) {
			IDataEntityProperty prop = obj.getDynamicObjectType().getProperty(path.substring(0, dot));
			if (prop instanceof ICollectionProperty) {
				return context[1] == null ? null : context[1].get(path.substring(dot + 1));
			}
		}
		return obj.get(path);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void sort(List<DynamicObject[]> contexts, String orderBy) {
		if (orderBy == null || orderBy.trim().isEmpty()) {
			return;
		}
		Comparator<DynamicObject[]> comparator = null;
		for (String part : orderBy.split(",")) {
			String[] words = part.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			final String path = words[0];
			final boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
			Comparator<DynamicObject[]> next = (a, b) -> {
				Object va = sortKey(resolve(a, path));
				Object vb = sortKey(resolve(b, path));
				int result;
				if (va == null || vb == null) {
					// In ascending order, nulls sort before any value; desc negates the whole
					// result, so nulls then come last.
					result = va == null ? (vb == null ? 0 : -1) : 1;
				} else if (va instanceof Comparable && va.getClass() == vb.getClass()) {
					result = ((Comparable) va).compareTo(vb);
				} else {
					result = va.toString().compareTo(vb.toString());
				}
				return desc ? -result : result;
			};
			// Each later order-by part only breaks ties left by the earlier ones; List.sort is
			// stable, so rows tied on every part keep the store's load order.
			comparator = comparator == null ? next : comparator.thenComparing(next);
		}
		if (comparator != null) {
			contexts.sort(comparator);
		}
	}

	private static Object sortKey(Object value) {
		// References sort by primary key and multi-language texts by getLocaleValue; numbers other
		// than BigDecimal become BigDecimal, so an Integer 9 and a Long 10 compare as numbers
		// rather than as text.
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		if (value instanceof kd.bos.dataentity.entity.ILocaleValue) {
			return ((kd.bos.dataentity.entity.ILocaleValue) value).getLocaleValue();
		}
		if (value instanceof Number && !(value instanceof java.math.BigDecimal)) {
			return new java.math.BigDecimal(value.toString());
		}
		return value;
	}
}
