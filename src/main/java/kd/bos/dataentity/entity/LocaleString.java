package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * A localized text: a text per language code. {@link #toString()} gives the text of the current
 * language.
 */
public class LocaleString extends LocaleValue implements ILocaleString {

	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	/**
	 * A text in the current language.
	 */
	public LocaleString(String text) {
		super(text);
	}

	public LocaleString(String lang, String text) {
		super(lang, text);
	}

	/**
	 * A number kept as its text, for example a column width.
	 */
	public LocaleString(String lang, Integer value) {
		super(lang, value == null ? null : value.toString());
	}

	/**
	 * A LocaleString holding the entries of the map, or null for a null map.
	 */
	public static LocaleString fromMap(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		LocaleString result = new LocaleString();
		result.putAll(map);
		return result;
	}

	@Override
	public String getItem(String lang) {
		return get(lang);
	}

	@Override
	public void setItem(String lang, String text) {
		put(lang, text);
	}

	/**
	 * The text of the default language zh_CN.
	 */
	public String getDefaultItem() {
		return get(DEFAULT_LANG);
	}
}
