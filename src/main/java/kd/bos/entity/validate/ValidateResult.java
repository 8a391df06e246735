package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * The messages one validator produced during an operation.
 */
public class ValidateResult {

	private String validatorKey;
	private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

	public ValidateResult() {
	}

	public ValidateResult(String validatorKey) {
		this.validatorKey = validatorKey;
	}

	/** Key of the validator that produced the messages. */
	@SimplePropertyAttribute(name = "ValidatorKey")
	public String getValidatorKey() {
		return validatorKey;
	}

	public void setValidatorKey(String validatorKey) {
		this.validatorKey = validatorKey;
	}

	/** The live list of messages. */
	@CollectionPropertyAttribute(collectionItemPropertyType = OperateErrorInfo.class)
	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
		this.allErrorInfo = allErrorInfo == null ? new ArrayList<>() : allErrorInfo;
	}

	public void addErrorInfo(OperateErrorInfo errorInfo) {
		if (errorInfo != null) {
			allErrorInfo.add(errorInfo);
		}
	}

	/** True when this validator reported no message. */
	public boolean isSuccess() {
		return allErrorInfo.isEmpty();
	}
}
