package kd.bos.entity.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.alibaba.fastjson.JSON;

import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;

/**
 * Builds java.text formats from a user's {@link FormatObject}. {@code get(type)} gives the
 * factory of one kind of format; {@code getFormat(userId)} reads a user's formats.
 */
public abstract class FormatFactory {

	private static final FormatFactory NUMBER = new NumberFormatFactory();
	private static final FormatFactory CURRENCY = new CurrencyFormatFactory();
	private static final FormatFactory DATE = new DateFormatFactory();
	private static final FormatFactory TIME = new TimeFormatFactory();

	/**
	 * The factory of one kind of format.
	 */
	public static FormatFactory get(FormatTypes type) {
		if (type == null) {
			throw new IllegalArgumentException("format type is null");
		}
		switch (type) {
			case Currency:
				return CURRENCY;
			case Date:
				return DATE;
			case Time:
				return TIME;
			case Number:
			default:
				return NUMBER;
		}
	}

	/**
	 * A format for values of this factory's kind, set up from the user's format object.
	 */
	public abstract Format getFormat(FormatObject formatObject);

	/**
	 * The formats the user configured (through the internationalization service), with defaults
	 * for the parts the user left out.
	 */
	@SuppressWarnings("unchecked")
	public static FormatObject getFormat(long userId) {
		FormatObject result = new FormatObject();
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		Map<String, Object> userFormat = inteService == null ? null : inteService.getUserFormat(userId);
		if (userFormat == null) {
			return result;
		}
		Object numberFormat = userFormat.get("numberFormat");
		if (numberFormat instanceof Map && !((Map<String, Object>) numberFormat).isEmpty()) {
			result.setNumberFormat(JSON.parseObject(JSON.toJSONString(numberFormat), NumberFormatObject.class));
		}
		Object currencyFormat = userFormat.get("currencyFormat");
		if (currencyFormat instanceof Map && !((Map<String, Object>) currencyFormat).isEmpty()) {
			result.setCurrencyFormat(JSON.parseObject(JSON.toJSONString(currencyFormat), CurrencyFormatObject.class));
		}
		Object timeFormat = userFormat.get("timeFormat");
		if (timeFormat instanceof Map && !((Map<String, Object>) timeFormat).isEmpty()) {
			result.setTimeFormat(JSON.parseObject(JSON.toJSONString(timeFormat), TimeFormatObject.class));
		}
		Object dateFormat = userFormat.get("dateFormat");
		if (dateFormat != null) {
			result.setDateFormat(new DateFormatObject(dateFormat.toString()));
		}
		return result;
	}

	/**
	 * A decimal format with the separators, grouping and fraction digits of the number format.
	 */
	static DecimalFormat createDecimalFormat(NumberFormatObject fmt, int minFraction, int maxFraction) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
		if (fmt.getDecimalPoint() != null && !fmt.getDecimalPoint().isEmpty()) {
			symbols.setDecimalSeparator(fmt.getDecimalPoint().charAt(0));
		}
		if (fmt.getGroupingSymbol() != null && !fmt.getGroupingSymbol().isEmpty()) {
			symbols.setGroupingSeparator(fmt.getGroupingSymbol().charAt(0));
		}
		if (fmt.getNegativeSign() != null && !fmt.getNegativeSign().isEmpty()) {
			symbols.setMinusSign(fmt.getNegativeSign().charAt(0));
		}
		DecimalFormat format = new DecimalFormat("0", symbols);
		format.setGroupingUsed(fmt.isGroupingUsed());
		format.setGroupingSize(fmt.getGroupingSize() > 0 ? fmt.getGroupingSize() : 3);
		format.setMinimumFractionDigits(Math.max(0, minFraction));
		format.setMaximumFractionDigits(Math.max(Math.max(0, minFraction), maxFraction));
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setParseBigDecimal(true);
		return format;
	}

	/** Plain numbers. */
	private static class NumberFormatFactory extends FormatFactory {
		@Override
		public Format getFormat(FormatObject formatObject) {
			NumberFormatObject fmt = formatObject == null ? new NumberFormatObject() : formatObject.getNumberFormat();
			return createDecimalFormat(fmt, fmt.getMinimumFractionDigits(), fmt.getMaximumFractionDigits());
		}
	}

	/**
	 * Amounts: exactly the currency precision in decimals, with the currency symbol in front.
	 * For example 1234.5 with symbol "¥" and precision 2 gives "¥1,234.50".
	 */
	private static class CurrencyFormatFactory extends FormatFactory {
		@Override
		public Format getFormat(FormatObject formatObject) {
			CurrencyFormatObject fmt = formatObject == null ? new CurrencyFormatObject() : formatObject.getCurrencyFormat();
			int digits = fmt.getMinimumFractionDigits();
			DecimalFormat format = createDecimalFormat(fmt, digits, digits);
			String symbol = fmt.isShowSymbol() && fmt.getCurrencySymbols() != null ? fmt.getCurrencySymbols() : "";
			String minus = fmt.getNegativeSign() == null ? "-" : fmt.getNegativeSign();
			format.setPositivePrefix(symbol);
			format.setNegativePrefix(minus + symbol);
			return format;
		}
	}

	/** Dates. */
	private static class DateFormatFactory extends FormatFactory {
		@Override
		public Format getFormat(FormatObject formatObject) {
			DateFormatObject fmt = formatObject == null ? new DateFormatObject() : formatObject.getDateFormat();
			return new SimpleDateFormat(fmt.getDateFormat());
		}
	}

	/** Times, in the user's time zone when one is set. */
	private static class TimeFormatFactory extends FormatFactory {
		@Override
		public Format getFormat(FormatObject formatObject) {
			TimeFormatObject fmt = formatObject == null ? new TimeFormatObject() : formatObject.getTimeFormat();
			SimpleDateFormat format = new SimpleDateFormat(fmt.getTimeFormat());
			if (fmt.getTimeZone() != null && !fmt.getTimeZone().trim().isEmpty()) {
				format.setTimeZone(TimeZone.getTimeZone(fmt.getTimeZone()));
			}
			return format;
		}
	}
}
