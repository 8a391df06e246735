/*
 * A field property that holds Integer values and is filtered with the number editor.
 */
package kd.bos.entity.property;

/**
 * An integer field.
 */
public class IntegerProp extends FieldProp {

	public IntegerProp() {
		setPropertyType(Integer.class);
	}

	@Override
	public String getFilterControlType() {
		return "number";
	}
}
