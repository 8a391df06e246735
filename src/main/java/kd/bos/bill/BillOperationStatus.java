package kd.bos.bill;

/**
 * The status of a bill page. The first three values match {@link OperationStatus}; a bill can
 * also be shown as submitted or audited. The values decide the visibility bits of fields
 * (1 add-new, 2 edit, 4 view, 16 submit, 32 audit).
 */
public enum BillOperationStatus {
	ADDNEW(0),
	EDIT(1),
	VIEW(2),
	SUBMIT(4),
	AUDIT(5);

	private final int value;

	BillOperationStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the bill status with the given numeric value.
	 *
	 * @throws IllegalArgumentException if no status has that value
	 */
	public static BillOperationStatus forValue(int value) {
		for (BillOperationStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unknown BillOperationStatus value: " + value);
	}
}
