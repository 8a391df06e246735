package kd.bos.dataentity.entity;

import java.util.HashMap;

/**
 * A map from language code to text. The current language comes from {@code kd.bos.lang.Lang};
 * lookups fall back to the default language zh_CN and then to any text held.
 */
public class LocaleValue extends HashMap<String, String> implements ILocaleValue {

	private static final long serialVersionUID = 1L;

	/**
	 * The default language.
	 */
	public static final String DEFAULT_LANG = "zh_CN";

	public LocaleValue() {
	}

	/**
	 * A value holding text in the current language.
	 */
	public LocaleValue(String text) {
		put(currentLang(), text);
	}

	public LocaleValue(String lang, String text) {
		put(lang, text);
	}

	/**
	 * Code of the current language, for example "zh_CN".
	 */
	static String currentLang() {
		kd.bos.lang.Lang lang = kd.bos.lang.Lang.get();
		return lang == null ? DEFAULT_LANG : lang.toString();
	}

	@Override
	public String getLocaleValue() {
		String text = get(currentLang());
		if (text == null) {
			text = get(DEFAULT_LANG);
		}
		if (text == null && !isEmpty()) {
			for (String value : values()) {
				if (value != null) {
					return value;
				}
			}
		}
		return text;
	}

	@Override
	public String getLocaleValue_zh_CN() {
		return get(DEFAULT_LANG);
	}

	/**
	 * The text in the current language, or "" when there is none.
	 */
	@Override
	public String toString() {
		String text = getLocaleValue();
		return text == null ? "" : text;
	}
}
