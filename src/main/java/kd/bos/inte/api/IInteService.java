package kd.bos.inte.api;

import java.util.Map;

/**
 * The internationalization service: the formats and language settings of users.
 */
public interface IInteService {

	/**
	 * The user's formats: maps under "numberFormat", "timeFormat" and "currencyFormat", and the
	 * date pattern under "dateFormat".
	 */
	Map<String, Object> getUserFormat(long userId);

	/**
	 * The user's formats as the client expects them in a form config.
	 */
	Map<String, Object> getUserFormFormat(long userId);

	/**
	 * The user's language and time zone settings for the client.
	 */
	Map<String, Object> getUserInfo(long userId);
}
