package kd.bos.form;

/**
 * The buttons a message box or confirm dialog offers.
 */
public enum MessageBoxOptions {
	None(0),
	OK(1),
	OKCancel(2),
	YesNo(3),
	YesNoCancel(4),
	Minimize(5);

	private final int value;

	MessageBoxOptions(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the option with the given numeric value.
	 *
	 * @throws IllegalArgumentException if no option has that value
	 */
	public static MessageBoxOptions forValue(int value) {
		for (MessageBoxOptions option : values()) {
			if (option.value == value) {
				return option;
			}
		}
		throw new IllegalArgumentException("Unknown MessageBoxOptions value: " + value);
	}
}
