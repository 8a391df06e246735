package kd.bos.entity.operate.interaction;

import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * An operation's request to ask the user something before it continues.
 */
public interface IInteractionRequest {

	/** The question; null when the request only carries validation warnings. */
	InteractionContext getInteractionContext();

	/** Who asks: the key the user's answer is recorded under. */
	String getSponsor();

	void addErrorInfo(OperateErrorInfo errorInfo);

	/** Every error and validation message of the operation. */
	List<IOperateInfo> getAllErrorOrValidateInfo();

	/** Turns off the caller's own display of the result. */
	void setShowMessage(boolean showMessage);
}
