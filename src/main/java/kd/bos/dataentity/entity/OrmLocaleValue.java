package kd.bos.dataentity.entity;

/**
 * The value of a multi-language field of a data entity: a text per language.
 */
public class OrmLocaleValue extends LocaleString {

	private static final long serialVersionUID = 1L;

	public OrmLocaleValue() {
	}

	public OrmLocaleValue(String text) {
		super(text);
	}

	/**
	 * True when no language holds a non-empty text.
	 */
	@Override
	public boolean isEmpty() {
		for (String text : values()) {
			if (text != null && !text.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
