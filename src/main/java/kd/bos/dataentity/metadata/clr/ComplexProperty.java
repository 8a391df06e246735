package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * A property of a bean type holding one nested annotated bean; its type is the getter's return
 * type.
 */
public class ComplexProperty extends ClrProperty implements IComplexProperty {

	public ComplexProperty(String name, DataEntityType parent, Method getter, Method setter) {
		super(name, parent, getter, setter);
	}

	@Override
	public DataEntityType getComplexType() {
		return OrmUtils.getDataEntityType(getPropertyType());
	}
}
