package kd.bos.form;

/**
 * The kind of confirm dialog, which decides its icon and default wording on the client.
 */
public enum ConfirmTypes {
	Default(0),
	Save(1),
	Delete(2),
	Wait(3);

	private final int value;

	ConfirmTypes(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
