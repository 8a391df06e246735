package kd.bos.entity.list;

/**
 * Kind of total of a column: none, sum, maximum, minimum, average or count.
 */
public enum SummaryType {

	NOT(0),

	SUM(1),

	MAX(2),

	MIN(3),

	AVG(4),

	COUNT(5);

	private final int value;

	SummaryType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
