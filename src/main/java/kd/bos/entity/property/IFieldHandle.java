package kd.bos.entity.property;

/**
 * What the filter and list layers need from a field property: the compare type a default filter
 * on it uses and the kind of editor its filter needs.
 */
public interface IFieldHandle {

	/**
	 * Id of the compare type of a default filter on this field ("67", equals).
	 */
	default String getDefaultCompareTypeId() {
		return "67";
	}

	/**
	 * Editor type of a filter on this field ("text", "number", "date", "datetime", "time",
	 * "combo", "checkbox", "basedata").
	 */
	default String getFilterControlType() {
		return "text";
	}
}
