package kd.bos.form.field;

/**
 * Reads the exchange-rate settings of the system: whether exchange rates are shown with the
 * precision their currency pair ensures (system property
 * {@value #PRECISION_CONTROL_PROPERTY}, off by default).
 */
public final class ExRateConfigUtil {

	public static final String PRECISION_CONTROL_PROPERTY = "kd.bos.exrate.precisioncontrol";

	private ExRateConfigUtil() {
	}

	/**
	 * Whether exchange-rate precision control is on.
	 */
	public static boolean isEnableExRatePrecisionControl() {
		return Boolean.parseBoolean(System.getProperty(PRECISION_CONTROL_PROPERTY, "false"));
	}
}
