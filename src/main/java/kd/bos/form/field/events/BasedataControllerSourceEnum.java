package kd.bos.form.field.events;

/**
 * Where a basedata controller filter is asked for: a common list or permission filter, or the
 * fuzzy lookup (typing, show more, set by number) of a basedata field.
 */
public enum BasedataControllerSourceEnum {

	/**
	 * A common filter (list, F7 list, permission filter).
	 */
	COMMON,

	/**
	 * The fuzzy lookup of a basedata field.
	 */
	FUZZY
}
