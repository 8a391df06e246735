package kd.bos.form;

/**
 * How a form opens on the client: as a modal dialog, in a tab of the main page, in a container
 * of its parent, in a new browser window, and so on.
 */
public enum ShowType {
	Modal(0),
	NewWindow(1),
	NewTabPage(2),
	InContainer(3),
	IFrame(4),
	ReplaceHomePage(5),
	Floating(6),
	MainNewTabPage(7),
	ToolTips(8),
	NonModal(9);

	private final int value;

	ShowType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the show type with the given numeric value.
	 *
	 * @throws IllegalArgumentException if no show type has that value
	 */
	public static ShowType forValue(int value) {
		for (ShowType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown ShowType value: " + value);
	}
}
