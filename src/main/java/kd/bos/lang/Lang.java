package kd.bos.lang;

import kd.bos.context.RequestContext;

/**
 * The languages a request can run in. {@code toString()} gives the locale key ("zh_CN", ...),
 * which is also the key of multi-language texts.
 */
public enum Lang {
	zh_CN, zh_TW, en_US, ES;

	/**
	 * The language of the current request; Simplified Chinese when the request names none.
	 */
	public static Lang get() {
		RequestContext rc = RequestContext.get();
		Lang lang = rc == null ? null : rc.getLang();
		return lang == null ? zh_CN : lang;
	}

	/**
	 * The language for a locale key such as "en_US" (case does not matter), or null when the key
	 * names none.
	 */
	public static Lang from(String locale) {
		if (locale == null) {
			return null;
		}
		for (Lang lang : values()) {
			if (lang.name().equalsIgnoreCase(locale.trim().replace('-', '_'))) {
				return lang;
			}
		}
		return null;
	}
}
