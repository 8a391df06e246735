/*
 * Holds one user's number, currency, date and time formats; FormatFactory.getFormat(long) replaces
 * the parts the user configured, and each format factory reads its own part back through a getter.
 */
package kd.bos.entity.format;

/**
 * All formats of one user: number, currency, date and time. Each part has defaults until set.
 */
public class FormatObject {

	/**
	 * Fields start non-null and every setter turns null into a fresh default, so the getters never
	 * return null; the format factories call methods on the result without checking.
	 */
	private NumberFormatObject numberFormat = new NumberFormatObject();
	private CurrencyFormatObject currencyFormat = new CurrencyFormatObject();
	private DateFormatObject dateFormat = new DateFormatObject();
	private TimeFormatObject timeFormat = new TimeFormatObject();

	public NumberFormatObject getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormatObject numberFormat) {
		this.numberFormat = numberFormat == null ? new NumberFormatObject() : numberFormat;
	}

	public CurrencyFormatObject getCurrencyFormat() {
		return currencyFormat;
	}

	public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
		this.currencyFormat = currencyFormat == null ? new CurrencyFormatObject() : currencyFormat;
	}

	public DateFormatObject getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormatObject dateFormat) {
		this.dateFormat = dateFormat == null ? new DateFormatObject() : dateFormat;
	}

	public TimeFormatObject getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(TimeFormatObject timeFormat) {
		this.timeFormat = timeFormat == null ? new TimeFormatObject() : timeFormat;
	}
}
