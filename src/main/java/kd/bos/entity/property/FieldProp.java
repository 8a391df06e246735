package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Base of the simple field properties of an entity (text, number, date, combo ...).
 */
public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {

	private boolean mustInput;

	@SimplePropertyAttribute
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}
}
