package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row of a filter condition: field, compare type id, values, brackets and the logic that
 * joins it to the row before ("0" and, "1" or).
 */
public class SimpleFilterRow {

	private String fieldName;
	private String compareType;
	private List<Object> value = new ArrayList<>();
	private String leftBracket;
	private String rightBracket;
	private String logic;

	public SimpleFilterRow() {
	}

	public SimpleFilterRow(String fieldName, String compareType, List<Object> value) {
		this.fieldName = fieldName;
		this.compareType = compareType;
		setValue(value);
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/** Compare type id, see {@link CompareTypeEnum}. */
	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	/**
	 * The values. Items may be plain values or maps with a "value" entry, as the client sends
	 * them.
	 */
	public List<Object> getValue() {
		return value;
	}

	public void setValue(List<Object> value) {
		this.value = value == null ? new ArrayList<>() : value;
	}

	/** The plain values: map items are replaced by their "value" entry, nulls are dropped. */
	public List<Object> getPlainValues() {
		List<Object> values = new ArrayList<>(value.size());
		for (Object item : value) {
			Object v = item instanceof Map ? ((Map<?, ?>) item).get("value") : item;
			if (v != null) {
				values.add(v);
			}
		}
		return values;
	}

	public String getLeftBracket() {
		return leftBracket;
	}

	public void setLeftBracket(String leftBracket) {
		this.leftBracket = leftBracket;
	}

	public String getRightBracket() {
		return rightBracket;
	}

	public void setRightBracket(String rightBracket) {
		this.rightBracket = rightBracket;
	}

	/** "0" (and) or "1" (or). */
	public String getLogic() {
		return logic;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}
}
