package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.entryfilter.EntryFilterItemInfo;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.property.entryfilter.EntrySortItemInfo;

/**
 * Applies the server-side filter and sort of an entry grid ({@link EntryQueryParam}) to the rows
 * of an entry held in memory: it gives the indexes of the rows that pass, in sorted order.
 * <p>
 * Column conditions must all hold; default filter rows are joined left to right by their logic
 * ("1" or, else and), brackets aside. A referenced record is compared through its display
 * properties (any of them may match), else through its primary key; a multi-language text
 * through its text in the current language. Operators: equal, not equal, contains, not contains,
 * starts with, ends with, is null, is not null, (not) equal to any / (not) in, greater, greater or
 * equal, smaller, smaller or equal; other operators let every row pass.
 */
final class EntryRowQuery {

	private EntryRowQuery() {
	}

	/**
	 * The indexes of the rows that pass the filter, sorted as asked.
	 */
	static List<Integer> apply(List<DynamicObject> rows, EntryQueryParam param) {
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			if (param == null || matches(rows.get(i), param)) {
				indexes.add(i);
			}
		}
		if (param != null && param.getSortItems() != null) {
			Comparator<Integer> order = null;
			for (EntrySortItemInfo sort : param.getSortItems()) {
				if (sort == null || sort.getSortColumnName() == null || sort.getSortStyle() == 0) {
					continue;
				}
				Comparator<Integer> byColumn = (a, b) -> compareValues(
						firstValue(rows.get(a), sort.getSortColumnName(), sort.getDisplayProps()),
						firstValue(rows.get(b), sort.getSortColumnName(), sort.getDisplayProps()));
				if (sort.getSortStyle() == 2) {
					byColumn = byColumn.reversed();
				}
				order = order == null ? byColumn : order.thenComparing(byColumn);
			}
			if (order != null) {
				indexes.sort(order);
			}
		}
		return indexes;
	}

	private static boolean matches(DynamicObject row, EntryQueryParam param) {
		if (param.getFilterItems() != null) {
			for (EntryFilterItemInfo item : param.getFilterItems()) {
				if (item != null && item.getPropName() != null
						&& !test(values(row, item.getPropName(), item.getDisplayProps()), item.getCompareType(),
								toList(item.getValue()))) {
					return false;
				}
			}
		}
		if (param.getDefaultFilterRows() != null) {
			Boolean result = null;
			for (SimpleFilterRow filterRow : param.getDefaultFilterRows()) {
				if (filterRow == null || filterRow.getFieldName() == null) {
					continue;
				}
				boolean pass = test(values(row, filterRow.getFieldName(), null), filterRow.getCompareType(),
						filterRow.getValue());
				if (result == null) {
					result = pass;
				} else if ("1".equals(filterRow.getLogic())) {
					result = result || pass;
				} else {
					result = result && pass;
				}
			}
			if (result != null && !result) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The values a condition on the field compares: the display properties of a referenced
	 * record (or its key), otherwise the field value.
	 */
	private static List<Object> values(DynamicObject row, String field, String[] displayProps) {
		List<Object> values = new ArrayList<>();
		Object value = row.get(field);
		if (value instanceof DynamicObject) {
			DynamicObject record = (DynamicObject) value;
			if (displayProps != null && displayProps.length > 0) {
				for (String prop : displayProps) {
					values.add(plain(record.get(prop)));
				}
			} else {
				values.add(record.getPkValue());
			}
		} else {
			values.add(plain(value));
		}
		return values;
	}

	private static Object firstValue(DynamicObject row, String field, String[] displayProps) {
		return values(row, field, displayProps).get(0);
	}

	private static Object plain(Object value) {
		if (value instanceof LocaleValue) {
			return ((LocaleValue) value).getLocaleValue();
		}
		return value;
	}

	private static List<Object> toList(Object value) {
		List<Object> list = new ArrayList<>();
		if (value instanceof Collection) {
			list.addAll((Collection<?>) value);
		} else if (value instanceof Object[]) {
			for (Object item : (Object[]) value) {
				list.add(item);
			}
		} else if (value != null) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Whether any of the row values meets the operator with the given condition values.
	 */
	private static boolean test(List<Object> rowValues, String compareType, List<Object> condition) {
		CompareTypeEnum op = CompareTypeEnum.createCompareTypeEnum(compareType);
		if (op == null) {
			return true;
		}
		boolean negative = op == CompareTypeEnum.NOTEQUAL || op == CompareTypeEnum.NOTLIKE
				|| op == CompareTypeEnum.NOTEQUALANY || op == CompareTypeEnum.NOTIN;
		if (negative) {
			for (Object value : rowValues) {
				if (!testOne(value, op, condition)) {
					return false;
				}
			}
			return true;
		}
		for (Object value : rowValues) {
			if (testOne(value, op, condition)) {
				return true;
			}
		}
		return false;
	}

	private static boolean testOne(Object value, CompareTypeEnum op, List<Object> condition) {
		Object target = condition.isEmpty() ? null : condition.get(0);
		String text = value == null ? "" : value.toString();
		String targetText = target == null ? "" : target.toString();
		switch (op) {
		case ISNULL:
			return isEmpty(value);
		case ISNOTNULL:
			return !isEmpty(value);
		case EQUAL:
			return compareValues(value, target) == 0;
		case NOTEQUAL:
			return compareValues(value, target) != 0;
		case LIKE:
			return text.contains(targetText);
		case NOTLIKE:
			return !text.contains(targetText);
		case STARTWITH:
			return text.startsWith(targetText);
		case ENDWITH:
			return text.endsWith(targetText);
		case EQUALANY:
		case IN:
		case ORGIN:
			return containsValue(condition, value);
		case NOTEQUALANY:
		case NOTIN:
			return !containsValue(condition, value);
		case GREATER:
			return !isEmpty(value) && compareValues(value, target) > 0;
		case GREATEROREQUAL:
			return !isEmpty(value) && compareValues(value, target) >= 0;
		case SMALLER:
			return !isEmpty(value) && compareValues(value, target) < 0;
		case SMALLEROREQUAL:
			return !isEmpty(value) && compareValues(value, target) <= 0;
		default:
			return true;
		}
	}

	private static boolean containsValue(List<Object> condition, Object value) {
		for (Object item : condition) {
			if (compareValues(value, item) == 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmpty(Object value) {
		return value == null || value.toString().trim().isEmpty()
				|| value instanceof Map && ((Map<?, ?>) value).isEmpty();
	}

	/**
	 * Compares two values: numerically when both read as numbers, by time for dates, otherwise
	 * by their texts; null (and empty text) sorts first.
	 */
	static int compareValues(Object a, Object b) {
		boolean aEmpty = a == null || a.toString().isEmpty();
		boolean bEmpty = b == null || b.toString().isEmpty();
		if (aEmpty || bEmpty) {
			return aEmpty == bEmpty ? 0 : aEmpty ? -1 : 1;
		}
		BigDecimal na = toNumber(a);
		BigDecimal nb = toNumber(b);
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return Boolean.compare(toBoolean(a), toBoolean(b));
		}
		return a.toString().compareTo(b.toString());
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
				return new BigDecimal(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static boolean toBoolean(Object value) {
		String text = value.toString().trim();
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}
}
