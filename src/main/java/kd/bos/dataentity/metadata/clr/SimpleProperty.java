package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * A plain-value property of a bean type, with the default value text from the
 * DefaultValueAttribute (or null).
 */
public class SimpleProperty extends ClrProperty implements ISimpleProperty {

	private final String defaultValue;

	public SimpleProperty(String name, DataEntityType parent, Method getter, Method setter, String defaultValue) {
		super(name, parent, getter, setter);
		this.defaultValue = defaultValue;
	}

	/**
	 * The default value as text, or null when none is declared.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	public int getPrivacyType() {
		return 0;
	}
}
