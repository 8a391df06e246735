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

	/** Every message of every validator, in order. */
	public List<OperateErrorInfo> getAllErrorInfo() {
		List<OperateErrorInfo> all = new ArrayList<>();
		for (ValidateResult result : validateErrors) {
			all.addAll(result.getAllErrorInfo());
		}
		return all;
	}
}
