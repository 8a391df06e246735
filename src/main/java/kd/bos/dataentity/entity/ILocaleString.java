package kd.bos.dataentity.entity;

/**
 * A localized text: a text per language.
 */
public interface ILocaleString extends ILocaleValue {

	/**
	 * Text of one language, or null.
	 */
	String getItem(String lang);

	/**
	 * Sets the text of one language.
	 */
	void setItem(String lang, String text);
}
