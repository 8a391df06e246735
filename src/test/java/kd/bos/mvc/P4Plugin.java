package kd.bos.mvc;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.events.LocateEvent;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * Test plugin of the form p4_mob: tells the client which mobile and confirm callbacks reached it.
 */
public class P4Plugin extends AbstractMobFormPlugin {
	@Override
	public void uploadFile(EventObject e) {
		getView().showMessage("upload " + ((UploadEvent) e).getCallbackKey());
	}

	@Override
	public void locate(LocateEvent e) {
		getView().showMessage("locate " + e.getLocation());
	}

	@Override
	public void timeZoneLocate(TimeZoneLocationEvent e) {
		getView().showMessage("zone " + e.getTimeZone());
	}

	@Override
	public void refreshData() {
		getView().showMessage("refresh");
	}

	@Override
	public void afterMobilePageClose(EventObject e) {
		getView().showMessage("closed");
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		getView().showMessage("confirm " + e.getCallBackId() + "=" + e.getResult());
	}

	/** A GPT action: answers the action name and parameter "q"; the action "fail" throws without a message. */
	public static class GptAction implements IGPTAction {
		@Override
		public Map<String, String> invokeAction(String actionName, Map<String, String> params) {
			if ("fail".equals(actionName)) {
				throw new IllegalStateException();
			}
			return Collections.singletonMap(actionName, params.get("q"));
		}
	}

	/** An operation that asks until answered: two warnings, or the custom form of parameter "form"; answered, it tells the answers. */
	public static class AskOp extends AbstractOperate {
		@Override
		public OperationResult execute() {
			OperationResult result = new OperationResult();
			result.setSponsor(getOperateKey());
			String answers = getOption().get("interactionconfirmresult");
			if (answers != null) {
				result.setMessage("done " + answers);
			} else if (getParameter().containsKey("form")) {
				result.setInteractionContext(new InteractionContext());
				result.getInteractionContext().setCustShowFormId((String) getParameter().get("form"));
			} else {
				for (String message : new String[] { "a", "b" }) {
					OperateErrorInfo info = new OperateErrorInfo();
					info.setLevel(ErrorLevel.Warning);
					info.setMessage(message);
					result.addErrorInfo(info);
				}
			}
			return result;
		}
	}
}
