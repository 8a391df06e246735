package kd.bos.form;

import java.util.Map;

/**
 * Strings kept per page between requests (callback listeners, cached results, page state).
 */
public interface IPageCache {

	/**
	 * The value stored under the key, or null.
	 */
	String get(String key);

	void put(String key, String value);

	/**
	 * Stores every entry of the map.
	 */
	void put(Map<String, String> values);

	void remove(String key);
}
