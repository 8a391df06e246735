/*
 * A field property that holds Long values and, like IntegerProp, uses the number filter editor.
 */
package kd.bos.entity.property;

/**
 * A long integer field.
 */
public class LongProp extends FieldProp {

	public LongProp() {
		setPropertyType(Long.class);
	}

	@Override
	public String getFilterControlType() {
		return "number";
	}
}
