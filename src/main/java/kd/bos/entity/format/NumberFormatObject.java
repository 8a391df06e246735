/*
 * A settings bean for a number format, filled by fastjson from a user's stored map or left at its
 * defaults. FormatFactory.createDecimalFormat reads only the first character of each symbol string
 * and keeps its own symbol when a string is null or empty.
 */
package kd.bos.entity.format;

/**
 * A user's number format: decimal point, grouping symbol and size, fraction digits.
 */
public class NumberFormatObject {

	/**
	 * With all defaults createDecimalFormat turns 1234.5 into "1,234.5": grouping by 3, and with
	 * at least 0 and at most 10 fraction digits no trailing zeros are added.
	 */
	private String decimalPoint = ".";
	private String groupingSymbol = ",";
	private boolean groupingUsed = true;
	private int groupingSize = 3;
	/**
	 * Setters store values unchecked; createDecimalFormat lifts a negative minimum to 0 and raises
	 * a maximum below the minimum to it, so min 4 with max 2 gives exactly 4 digits.
	 */
	private int minimumFractionDigits = 0;
	private int maximumFractionDigits = 10;
	private String negativeSign = "-";

	public String getDecimalPoint() {
		return decimalPoint;
	}

	public void setDecimalPoint(String decimalPoint) {
		this.decimalPoint = decimalPoint;
	}

	public String getGroupingSymbol() {
		return groupingSymbol;
	}

	public void setGroupingSymbol(String groupingSymbol) {
		this.groupingSymbol = groupingSymbol;
	}

	public boolean isGroupingUsed() {
		return groupingUsed;
	}

	public void setGroupingUsed(boolean groupingUsed) {
		this.groupingUsed = groupingUsed;
	}

	public int getGroupingSize() {
		return groupingSize;
	}

	public void setGroupingSize(int groupingSize) {
		this.groupingSize = groupingSize;
	}

	public int getMinimumFractionDigits() {
		return minimumFractionDigits;
	}

	public void setMinimumFractionDigits(int minimumFractionDigits) {
		this.minimumFractionDigits = minimumFractionDigits;
	}

	public int getMaximumFractionDigits() {
		return maximumFractionDigits;
	}

	public void setMaximumFractionDigits(int maximumFractionDigits) {
		this.maximumFractionDigits = maximumFractionDigits;
	}

	public String getNegativeSign() {
		return negativeSign;
	}

	public void setNegativeSign(String negativeSign) {
		this.negativeSign = negativeSign;
	}
}
