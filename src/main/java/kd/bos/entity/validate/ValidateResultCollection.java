package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * All validator results of one operation.
 */
public class ValidateResultCollection {

	private List<ValidateResult> validateErrors = new ArrayList<>();

	/** The live list of validator results that carry messages. */
	@CollectionPropertyAttribute(collectionItemPropertyType = ValidateResult.class)
	public List<ValidateResult> getValidateErrors() {
		return validateErrors;
	}

	public void setValidateErrors(List<ValidateResult> validateErrors) {
		this.validateErrors = validateErrors == null ? new ArrayList<>() : validateErrors;
	}

	/** Adds a validator result; results without messages are ignored. */
	public void addValidateError(ValidateResult result) {
		if (result != null && !result.getAllErrorInfo().isEmpty()) {
			validateErrors.add(result);
		}
	}

	/** Every message of every validator, in order. */
	public List<OperateErrorInfo> getAllErrorInfo() {
		List<OperateErrorInfo> all = new ArrayList<>();
		for (ValidateResult result : validateErrors) {
			all.addAll(result.getAllErrorInfo());
		}
		return all;
	}

	/** Number of messages over all validators. */
	public int getErrorCount() {
		int count = 0;
		for (ValidateResult result : validateErrors) {
			count += result.getAllErrorInfo().size();
		}
		return count;
	}
}
