package kd.bos.form;

/**
 * The button the user pressed to close a message box or confirm dialog.
 */
public enum MessageBoxResult {
	None(0),
	OK(1),
	Cancel(2),
	Yes(6),
	No(7);

	private final int value;

	MessageBoxResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the result with the given numeric value, or {@link #None} for an unknown value.
	 */
	public static MessageBoxResult forValue(int value) {
		for (MessageBoxResult result : values()) {
			if (result.value == value) {
				return result;
			}
		}
		return None;
	}
}
