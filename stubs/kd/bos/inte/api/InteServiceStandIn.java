// Stand-in for the internationalization micro-service: users' formats are kept in this process
// users without one get the default format of the stand-in.
package kd.bos.inte.api;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.lang.Lang;

/**
 * Users' number, time, currency and date formats and language settings.
 */
public class InteServiceStandIn implements IInteService {

	private static final Map<Long, Map<String, Object>> FORMATS = new ConcurrentHashMap<>();

	@Override
	public Map<String, Object> getUserFormat(long userId) {
		Map<String, Object> stored = FORMATS.get(userId);
		Map<String, Object> result = defaultFormat();
		if (stored != null) {
			result.putAll(stored);
		}
		return result;
	}

	@Override
	public Map<String, Object> getUserFormFormat(long userId) {
		return getUserFormat(userId);
	}

	@Override
	public Map<String, Object> getUserInfo(long userId) {
		Map<String, Object> info = new HashMap<>();
		info.put("lang", Lang.get().toString());
		info.put("timeZone", TimeZone.getDefault().getID());
		info.put("dateFormat", getUserFormat(userId).get("dateFormat"));
		return info;
	}

	private static Map<String, Object> defaultFormat() {
		Map<String, Object> number = new HashMap<>();
		number.put("decimalPoint", ".");
		number.put("groupingSeparator", ",");
		number.put("groupingSize", 3);
		Map<String, Object> time = new HashMap<>();
		time.put("timeFormat", "HH:mm:ss");
		Map<String, Object> currency = new HashMap<>();
		currency.put("currencySymbols", "");
		Map<String, Object> format = new HashMap<>();
		format.put("numberFormat", number);
		format.put("timeFormat", time);
		format.put("currencyFormat", currency);
		format.put("dateFormat", "yyyy-MM-dd");
		return format;
	}
}
