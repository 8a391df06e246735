package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.privacy.DesensitizeField;

/**
 * A view service that holds the desensitize (masking) settings of the form's fields.
 */
public interface IPrivacyService {

	/**
	 * The property whose value is shown masked for that field, or null.
	 */
	IDataEntityProperty getDesenProp(String fieldKey);

	/**
	 * Sets how the field is masked.
	 */
	void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField);
}
