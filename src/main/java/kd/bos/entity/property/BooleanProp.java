/*
 * A field property that holds Boolean values and is filtered with a checkbox editor.
 */
package kd.bos.entity.property;

/**
 * A check box field.
 */
public class BooleanProp extends FieldProp {

	public BooleanProp() {
		setPropertyType(Boolean.class);
	}

	@Override
	public String getFilterControlType() {
		return "checkbox";
	}
}
