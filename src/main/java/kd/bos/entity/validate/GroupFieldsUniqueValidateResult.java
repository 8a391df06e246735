package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a uniqueness check over a group of fields. The form layer rebuilds its messages with
 * the captions of these fields in layout order.
 */
public class GroupFieldsUniqueValidateResult extends ValidateResult {

	private List<String> fieldKeys = new ArrayList<>();

	public GroupFieldsUniqueValidateResult() {
	}

	public GroupFieldsUniqueValidateResult(String validatorKey, List<String> fieldKeys) {
		super(validatorKey);
		setFieldKeys(fieldKeys);
	}

	/** Keys of the fields that must be unique together. */
	public List<String> getFieldKeys() {
		return fieldKeys;
	}

	public void setFieldKeys(List<String> fieldKeys) {
		this.fieldKeys = fieldKeys == null ? new ArrayList<>() : fieldKeys;
	}
}
