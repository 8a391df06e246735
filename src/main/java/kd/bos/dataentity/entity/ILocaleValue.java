package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * A value held per language (language code such as "zh_CN" to text).
 */
public interface ILocaleValue extends Map<String, String> {

	/**
	 * Text in the current language, falling back to the default language.
	 */
	String getLocaleValue();

	/**
	 * Text in Simplified Chinese (the default language).
	 */
	String getLocaleValue_zh_CN();
}
