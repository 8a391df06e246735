package kd.bos.dataentity.metadata;

/**
 * A property holding a plain value (text, number, date, ...).
 */
public interface ISimpleProperty extends IDataEntityProperty {

	/**
	 * True when the value is stored encrypted.
	 */
	boolean isEncrypt();

	/**
	 * Privacy (desensitization) type of the value: 0 for none.
	 */
	int getPrivacyType();
}
