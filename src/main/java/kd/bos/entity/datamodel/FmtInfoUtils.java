package kd.bos.entity.datamodel;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.UnitProp;

/**
 * Builds the client format information of currencies, measure units and org time zones from
 * their basedata records: the symbol, number and precisions of a currency
 * ({@code bd_currency}: sign, number, amtprecision, priceprecision), the number and precision of
 * a unit ({@code bd_measureunits}: number, precision, precisionaccount) and the time zone of an
 * org (its timezone field, else the server's zone).
 */
public final class FmtInfoUtils {

	/**
	 * System property naming the main (local) currency by ISO code.
	 */
	public static final String MAIN_CURRENCY_PROPERTY = "kd.bos.maincurrency";

	private static final String DEFAULT_MAIN_CURRENCY = "CNY";

	private FmtInfoUtils() {
	}

	/**
	 * Whether unit precision follows the material: true when the form's entity has a material
	 * field.
	 */
	public static boolean applyMaterialPrecision(IDataModel model) {
		if (model == null || model.getDataEntityType() == null) {
			return false;
		}
		MainEntityType type = model.getDataEntityType();
		Map<String, IDataEntityProperty> fields = type.getAllFields();
		if (fields == null) {
			return false;
		}
		for (IDataEntityProperty prop : fields.values()) {
			if (prop instanceof MaterielProp) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The format of a currency: {sign, number, amtprecision, priceprecision}; empty for null.
	 */
	public static Map<String, Object> getCurrencyFmt(DynamicObject currency) {
		Map<String, Object> fmt = new HashMap<>(8);
		if (currency == null) {
			return fmt;
		}
		fmt.put("sign", read(currency, "sign"));
		fmt.put("number", read(currency, "number"));
		fmt.put("amtprecision", toInt(read(currency, "amtprecision"), 2));
		fmt.put("priceprecision", toInt(read(currency, "priceprecision"), 2));
		return fmt;
	}

	/**
	 * The format of the main currency, named by the system property
	 * {@value #MAIN_CURRENCY_PROPERTY} (default CNY), from the JDK's currency data.
	 */
	public static Map<String, Object> getMainCurrencyFmt() {
		String code = System.getProperty(MAIN_CURRENCY_PROPERTY, DEFAULT_MAIN_CURRENCY);
		Map<String, Object> fmt = new HashMap<>(8);
		Currency currency;
		try {
			currency = Currency.getInstance(code);
		} catch (IllegalArgumentException e) {
			currency = Currency.getInstance(DEFAULT_MAIN_CURRENCY);
		}
		int digits = Math.max(currency.getDefaultFractionDigits(), 0);
		fmt.put("sign", currency.getSymbol());
		fmt.put("number", currency.getCurrencyCode());
		fmt.put("amtprecision", digits);
		fmt.put("priceprecision", digits);
		return fmt;
	}

	/**
	 * The format of a measure unit: {number, precision, precisionaccount}; empty for null.
	 */
	public static Map<String, Object> getUnitFmt(DynamicObject unit) {
		Map<String, Object> fmt = new HashMap<>(8);
		if (unit == null) {
			return fmt;
		}
		fmt.put("number", read(unit, "number"));
		fmt.put("precision", toInt(read(unit, "precision"), 0));
		Object account = read(unit, "precisionaccount");
		fmt.put("precisionaccount", account == null ? "1" : account.toString());
		return fmt;
	}

	/**
	 * The format of the unit of a unit field. When the field is tied to a material and the
	 * material record gives its own unit precision ("unitprecision"), that precision wins.
	 */
	public static Map<String, Object> getUnitFmt(UnitProp prop, DynamicObject unit, DynamicObject materiel) {
		Map<String, Object> fmt = getUnitFmt(unit);
		if (unit != null && materiel != null) {
			Object materielPrecision = read(materiel, "unitprecision");
			if (materielPrecision != null) {
				fmt.put("precision", toInt(materielPrecision, 0));
			}
		}
		return fmt;
	}

	/**
	 * The time zone of an org: {id, offset} where offset is the current offset from UTC in
	 * minutes. The org's "timezone" field may hold a zone record (its number is the zone id) or
	 * the id itself; without one the server's zone applies.
	 */
	public static Map<String, Object> getTimeZone(DynamicObject org) {
		TimeZone zone = TimeZone.getDefault();
		Object value = org == null ? null : read(org, "timezone");
		String id = null;
		if (value instanceof DynamicObject) {
			Object number = read((DynamicObject) value, "number");
			id = number == null ? null : number.toString();
		} else if (value != null) {
			id = value.toString();
		}
		if (id != null && !id.trim().isEmpty()) {
			zone = TimeZone.getTimeZone(id.trim());
		}
		Map<String, Object> fmt = new HashMap<>(4);
		fmt.put("id", zone.getID());
		fmt.put("offset", zone.getOffset(System.currentTimeMillis()) / 60000);
		return fmt;
	}

	private static Object read(DynamicObject obj, String name) {
		if (obj.getDataEntityType() == null || !obj.getDataEntityType().getProperties().containsKey(name)) {
			return null;
		}
		return obj.get(name);
	}

	private static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
}
