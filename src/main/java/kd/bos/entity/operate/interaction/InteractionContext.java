package kd.bos.entity.operate.interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * What an operation asks the user before it goes on: the messages to confirm, or a custom form
 * to show with its parameters.
 */
public class InteractionContext {

	private String simpleMessage;
	private String custShowFormId;
	private Map<String, Object> custShowParameter = new HashMap<>();
	private List<OperateErrorInfo> custOperateInfos = new ArrayList<>();

	/** A one-line summary, used when the question cannot be asked again. */
	public String getSimpleMessage() {
		return simpleMessage;
	}

	public void setSimpleMessage(String simpleMessage) {
		this.simpleMessage = simpleMessage;
	}

	/** Form shown instead of the standard confirm; blank for the standard confirm. */
	public String getCustShowFormId() {
		return custShowFormId;
	}

	public void setCustShowFormId(String custShowFormId) {
		this.custShowFormId = custShowFormId;
	}

	/** Custom parameters passed to the custom form. */
	public Map<String, Object> getCustShowParameter() {
		return custShowParameter;
	}

	public void setCustShowParameter(Map<String, Object> custShowParameter) {
		this.custShowParameter = custShowParameter == null ? new HashMap<>() : custShowParameter;
	}

	/** Messages listed by the standard confirm. */
	public List<OperateErrorInfo> getCustOperateInfos() {
		return custOperateInfos;
	}

	public void setCustOperateInfos(List<OperateErrorInfo> custOperateInfos) {
		this.custOperateInfos = custOperateInfos == null ? new ArrayList<>() : custOperateInfos;
	}

	public void addCustOperateInfo(OperateErrorInfo info) {
		if (info != null) {
			custOperateInfos.add(info);
		}
	}
}
