package kd.bos.bill;

/**
 * The status a form page is opened in: adding a new record, editing one or only viewing it.
 */
public enum OperationStatus {
	ADDNEW(0),
	EDIT(1),
	VIEW(2);

	private final int value;

	OperationStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the status with the given numeric value.
	 *
	 * @throws IllegalArgumentException if no status has that value
	 */
	public static OperationStatus forValue(int value) {
		for (OperationStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unknown OperationStatus value: " + value);
	}
}
