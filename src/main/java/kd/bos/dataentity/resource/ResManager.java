package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Localized resource texts. No translation bundles are shipped, so a text resolves to the
 * default (Simplified Chinese) text given by the caller.
 */
public class ResManager {

	private static final String DEFAULT_LANG = "zh_CN";

	private ResManager() {
	}

	/**
	 * The text of the resource; with arguments, formatted with {@link String#format}.
	 */
	public static String loadKDString(String text, String resourceId, String project, Object... args) {
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		return String.format(text, args);
	}

	/**
	 * The resource as a LocaleString holding the default-language text.
	 */
	public static LocaleString getLocaleString(String text, String resourceId, String project) {
		LocaleString result = new LocaleString();
		result.setItem(DEFAULT_LANG, text);
		return result;
	}
}
