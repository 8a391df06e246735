package kd.bos.form.control.events.filter;

import java.util.List;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.LogicOperate;
import kd.sdk.annotation.SdkPublic;

/**
 * One condition row of a filter scheme as handed to a verify function: the field, the comparison, the values, the brackets around it, how it joins the next row, and the ids of the selected values.
 */
@SdkPublic
public class FilterSchemeRow {

	private final String fieldName;

	private final CompareTypeEnum compareType;

	private final List<String> values;

	private final String leftBracket;

	private final String rightBracket;

	private final LogicOperate logic;

	private final List<String> ids;

	public FilterSchemeRow(String fieldName, CompareTypeEnum compareType, List<String> values, String leftBracket, String rightBracket, LogicOperate logic, List<String> ids) {
		this.fieldName = fieldName;
		this.compareType = compareType;
		this.values = values;
		this.leftBracket = leftBracket;
		this.rightBracket = rightBracket;
		this.logic = logic;
		this.ids = ids;
	}

	/**
	 * The field compared.
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * The comparison.
	 */
	public CompareTypeEnum getCompareType() {
		return compareType;
	}

	/**
	 * The values compared with, as text.
	 */
	public List<String> getValues() {
		return values;
	}

	/**
	 * The opening brackets before the row ("" when none).
	 */
	public String getLeftBracket() {
		return leftBracket;
	}

	/**
	 * The closing brackets after the row ("" when none).
	 */
	public String getRightBracket() {
		return rightBracket;
	}

	/**
	 * How the row joins the next one (and / or).
	 */
	public LogicOperate getLogic() {
		return logic;
	}

	/**
	 * The ids of the selected values (empty when none).
	 */
	public List<String> getIds() {
		return ids;
	}
}
