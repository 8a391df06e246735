package kd.bos.entity.format;

/**
 * A user's currency format: the number format plus the currency symbol and code. An amount is
 * always shown with exactly {@link #getMinimumFractionDigits()} decimals, the currency's
 * precision.
 */
public class CurrencyFormatObject extends NumberFormatObject {

	private String currencySymbols;
	private String currencyNumber;
	private boolean showSymbol = true;

	public CurrencyFormatObject() {
		setMinimumFractionDigits(2);
	}

	/** Symbol put in front of the amount, for example "¥". */
	public String getCurrencySymbols() {
		return currencySymbols;
	}

	public void setCurrencySymbols(String currencySymbols) {
		this.currencySymbols = currencySymbols;
	}

	/** Currency code, for example "CNY". */
	public String getCurrencyNumber() {
		return currencyNumber;
	}

	public void setCurrencyNumber(String currencyNumber) {
		this.currencyNumber = currencyNumber;
	}

	/** Whether the symbol is shown. */
	public boolean isShowSymbol() {
		return showSymbol;
	}

	public void setShowSymbol(boolean showSymbol) {
		this.showSymbol = showSymbol;
	}
}
