package kd.bos.bill;

/**
 * Where a mobile form appears on the device screen when it opens.
 */
public enum MobileFormPosition {
	Default(0),
	Top(1),
	Bottom(2),
	Left(3),
	Right(4),
	Center(5);

	private final int value;

	MobileFormPosition(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
