package kd.bos.form;

/**
 * The kind of message box shown by {@code IFormView.showMessage}, which picks its icon.
 */
public enum MessageTypes {
	Default(0),
	Commit(1),
	Warning(2),
	Error(3);

	private final int value;

	MessageTypes(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
