package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.operate.interaction.IInteractionRequest;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.FieldPos;
import kd.bos.entity.validate.ValidateResultCollection;

/**
 * The result of running an operation: success flag, message, the primary keys that passed, the
 * bill numbers, the operation's own errors, the validator results and the field positions to mark.
 * It is also the operation's request to ask the user (its warnings or interaction context).
 */
public class OperationResult implements IInteractionRequest {

	/** Message type that asks the result form to show the message. */
	public static final int MESSAGETYPE_SHOW = 1;

	private boolean success = true;
	private String message;
	private int messageType;
	private int billCount;
	private boolean showMessage = true;
	private List<Object> successPkIds = new ArrayList<>();
	private Map<Object, String> billNos = new LinkedHashMap<>();
	private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
	private ValidateResultCollection validateResult = new ValidateResultCollection();
	private List<FieldPos> promptField = new ArrayList<>();
	private InteractionContext interactionContext;
	private String sponsor;

	/** False once the operation failed; an empty result counts as a success. */
	@SimplePropertyAttribute(name = "Success")
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@SimplePropertyAttribute(name = "Message")
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** 1 asks the result form to show {@link #getMessage()}. */
	@SimplePropertyAttribute(name = "MessageType")
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	/** Number of bills the operation ran on. */
	@SimplePropertyAttribute(name = "BillCount")
	public int getBillCount() {
		return billCount;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}

	/** Whether the caller should show the result; interactions turn it off. */
	@SimplePropertyAttribute(name = "ShowMessage")
	public boolean isShowMessage() {
		return showMessage;
	}

	public void setShowMessage(boolean showMessage) {
		this.showMessage = showMessage;
	}

	/** The live list of primary keys that passed. */
	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds == null ? new ArrayList<>() : successPkIds;
	}

	/** Bill numbers by primary key. */
	public Map<Object, String> getBillNos() {
		return billNos;
	}

	public void setBillNos(Map<Object, String> billNos) {
		this.billNos = billNos == null ? new LinkedHashMap<>() : billNos;
	}

	/** The operation's own errors, without the validator messages. */
	@CollectionPropertyAttribute(collectionItemPropertyType = OperateErrorInfo.class)
	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
		this.allErrorInfo = allErrorInfo == null ? new ArrayList<>() : allErrorInfo;
	}

	/**
	 * Adds an error of the operation itself. A message that is not a warning marks the result as
	 * failed.
	 */
	public void addErrorInfo(OperateErrorInfo errorInfo) {
		if (errorInfo == null) {
			return;
		}
		allErrorInfo.add(errorInfo);
		if (errorInfo.getLevel() != kd.bos.entity.validate.ErrorLevel.Warning) {
			success = false;
		}
	}

	/** The validator results; never null. */
	@ComplexPropertyAttribute
	public ValidateResultCollection getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(ValidateResultCollection validateResult) {
		this.validateResult = validateResult == null ? new ValidateResultCollection() : validateResult;
	}

	/**
	 * The operation's errors followed by every validator message, as one new list.
	 */
	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		List<IOperateInfo> infos = new ArrayList<>(allErrorInfo);
		infos.addAll(validateResult.getAllErrorInfo());
		return infos;
	}

	/** Field positions to mark on the form. */
	@CollectionPropertyAttribute(collectionItemPropertyType = FieldPos.class)
	public List<FieldPos> getPromptField() {
		return promptField;
	}

	public void setPromptField(List<FieldPos> promptField) {
		this.promptField = promptField == null ? new ArrayList<>() : promptField;
	}

	/** What the operation asks the user before it goes on; null when it asks nothing. */
	@Override
	public InteractionContext getInteractionContext() {
		return interactionContext;
	}

	public void setInteractionContext(InteractionContext interactionContext) {
		this.interactionContext = interactionContext;
	}

	/** Who asks: the key the user's answer is recorded under. */
	@Override
	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}
}
