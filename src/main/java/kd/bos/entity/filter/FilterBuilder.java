package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * Fills a filter object from scheme rows, or turns a stored filter condition into an expression
 * script.
 *
 * Scheme rows are maps of lists: FieldName, Compare, Value, Left, Right, Logic ("0" and, "1" or).
 */
public class FilterBuilder {

	public static final String FIELD_NAME = "FieldName";
	public static final String COMPARE = "Compare";
	public static final String VALUE = "Value";
	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";
	public static final String LOGIC = "Logic";

	private final MainEntityType entityType;
	private final FilterObject filterObject;
	private final FilterCondition filterCondition;
	private Map<String, List<CompareType>> fieldCompareTypeMap = new LinkedHashMap<>();

	public FilterBuilder(MainEntityType entityType, FilterObject filterObject) {
		this.entityType = entityType;
		this.filterObject = filterObject;
		this.filterCondition = null;
		if (filterObject != null && filterObject.getEntityType() == null) {
			filterObject.setEntityType(entityType);
		}
	}

	public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
		this.entityType = entityType;
		this.filterObject = null;
		this.filterCondition = filterCondition;
	}

	/** The filter field of the key on the entity, or null. */
	public static FilterField getFilterField(MainEntityType entityType, String fieldName) {
		return FilterField.create(entityType, fieldName);
	}

	/** Extra compare types by field key. */
	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap == null ? new LinkedHashMap<>() : fieldCompareTypeMap;
		if (filterObject != null) {
			filterObject.getFieldCompareTypeMap().putAll(this.fieldCompareTypeMap);
		}
	}

	/**
	 * Puts the scheme rows into the filter object as filter rows; with replace, they take the
	 * place of the rows already there, otherwise they are added after them. Fields not yet
	 * known to the filter object are added to it.
	 */
	public void setSchemeSetting(List<Map<String, List<Object>>> schemeRows, boolean replace) {
		if (filterObject == null) {
			return;
		}
		List<SimpleFilterRow> rows = new ArrayList<>();
		if (schemeRows != null) {
			for (Map<String, List<Object>> schemeRow : schemeRows) {
				SimpleFilterRow row = toFilterRow(schemeRow);
				if (row == null) {
					continue;
				}
				rows.add(row);
				if (!filterObject.getAllFilterFields().containsKey(row.getFieldName())) {
					filterObject.addField(FilterField.create(entityType, row.getFieldName()));
				}
			}
		}
		if (replace) {
			filterObject.getFilterRows().clear();
		}
		filterObject.getFilterRows().addAll(rows);
	}

	/**
	 * The expression scripts of the filter condition: [0] the whole condition, for example
	 * "(billno like '%A%' and qty > 5)". Rows that cannot be resolved are left out.
	 */
	public String[] buildFilterScript() {
		List<SimpleFilterRow> rows;
		Map<String, FilterField> fields;
		if (filterCondition != null) {
			rows = filterCondition.getFilterRow();
			fields = new LinkedHashMap<>();
		} else if (filterObject != null) {
			rows = filterObject.getFilterRows();
			fields = filterObject.getAllFilterFields();
		} else {
			return new String[] { "" };
		}
		FilterRowCompiler compiler = new FilterRowCompiler(entityType, fields, fieldCompareTypeMap, null);
		FilterResult result = compiler.compile(rows, false, false);
		return new String[] { result.getFilterGroup()[1] };
	}

	private static SimpleFilterRow toFilterRow(Map<String, List<Object>> schemeRow) {
		Object fieldName = first(schemeRow, FIELD_NAME);
		Object compare = first(schemeRow, COMPARE);
		if (fieldName == null || compare == null) {
			return null;
		}
		SimpleFilterRow row = new SimpleFilterRow();
		row.setFieldName(fieldName.toString());
		row.setCompareType(compare.toString());
		List<Object> values = schemeRow.get(VALUE);
		row.setValue(values == null ? new ArrayList<>() : new ArrayList<>(values));
		Object left = first(schemeRow, LEFT);
		Object right = first(schemeRow, RIGHT);
		Object logic = first(schemeRow, LOGIC);
		row.setLeftBracket(left == null ? "" : left.toString());
		row.setRightBracket(right == null ? "" : right.toString());
		row.setLogic(LogicOperate.fromRowValue(logic) == LogicOperate.OR ? "1" : "0");
		return row;
	}

	private static Object first(Map<String, List<Object>> row, String key) {
		List<Object> list = row.get(key);
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
