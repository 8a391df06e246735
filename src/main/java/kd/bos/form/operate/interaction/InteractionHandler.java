/*
 * Decides how the user confirms before an operation goes on. doInteraction sends a request with an
 * interaction context down the custom path, which shows a Yes/No confirm built from the context's
 * messages or opens a modal custom form whose close InteractionCallBackHandler handles. Otherwise
 * a confirm appears only when every validation message is a warning. Answers per sponsor live in
 * the "interactionconfirmresult" JSON of the operation option, which also limits custom
 * interactions to fewer than three recorded sponsors.
 */
package kd.bos.form.operate.interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.interaction.IInteractionRequest;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;

public class InteractionHandler {
	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	public static void doInteraction(IFormView view, IInteractionRequest interactionRequest, OperateOption option,
			ConfirmCallBackListener callBack) {
		if (isCustInteraction(interactionRequest, option))
			doCustomInteraction(view, interactionRequest, option, callBack);
		else
			doValidateInteraction(view, interactionRequest, callBack);
	}

	/**
	 * Custom handling needs a context, a sponsor with no recorded answer and fewer than 3 recorded
	 * answers, e.g. results for A and B with sponsor C gives true, while sponsor A again adds a
	 * fatal error with the context's simple message and returns false.
	 */
	private static boolean isCustInteraction(IInteractionRequest interactionRequest, OperateOption option) {
		// Without a context no error is added and the validation path is taken.
		if ((interactionRequest == null) || (interactionRequest.getInteractionContext() == null))
			return false;
		InteractionConfirmResult confirmResult = getConfirmResult(option);
		if (!confirmResult.getResults().containsKey(interactionRequest.getSponsor())
				&& confirmResult.getResults().size() < 3) {
			return true;
		}
		OperateErrorInfo errorInfo = new OperateErrorInfo();
		errorInfo.setLevel(ErrorLevel.FatalError);
		errorInfo.setMessage(interactionRequest.getInteractionContext().getSimpleMessage());
		interactionRequest.addErrorInfo(errorInfo);
		return false;
	}

	/**
	 * A confirm is shown only when all infos are Warning-level OperateErrorInfo, e.g. two warnings
	 * plus one error show nothing.
	 */
	private static void doValidateInteraction(IFormView view, IInteractionRequest interactionRequest,
			ConfirmCallBackListener callBack) {
		List<String> warnMssages = new ArrayList<>();
		List<IOperateInfo> allOpInfo = interactionRequest.getAllErrorOrValidateInfo();
		for (IOperateInfo info : allOpInfo) {
			if ((info instanceof OperateErrorInfo)) {
				OperateErrorInfo errorInfo = (OperateErrorInfo) info;
				if (errorInfo.getLevel() == ErrorLevel.Warning)
					warnMssages.add(errorInfo.getMessage());
			}
		}
		if (!warnMssages.isEmpty() && (allOpInfo.size() == warnMssages.size())) {
			// Normal message display is switched off only when a confirm replaces it.
			interactionRequest.setShowMessage(false);
			// Several warnings become numbered lines "1. ...", "2. ..." in the body under a
			// generic title; one warning over 20 characters becomes the body; a shorter one
			// becomes the title itself.
			if (warnMssages.size() > 1) {
				int size = warnMssages.size();
				List<String> messagesWithNumber = new ArrayList<>(size);
				for (int i = 0; i < size; i++) {
					messagesWithNumber.add(String.format("%d. %s", Integer.valueOf(i + 1), warnMssages.get(i)));
				}
				String title = ResManager.loadKDString("有警告消息需要您确认，是否继续？",
						"InteractionHandler_1", "bos-form-metadata",
						new Object[0]);
				view.showConfirm(title, StringUtils.join(messagesWithNumber.toArray(), "\r\n"), MessageBoxOptions.YesNo,
						ConfirmTypes.Default, callBack);
			} else if (warnMssages.get(0).length() > 20) {
				String title = ResManager.loadKDString("有警告消息需要您确认，是否继续？",
						"InteractionHandler_1", "bos-form-metadata",
						new Object[0]);
				view.showConfirm(title, (String) warnMssages.get(0), MessageBoxOptions.YesNo, ConfirmTypes.Default,
						callBack);
			} else {
				String warnMsg = (String) warnMssages.get(0);
				// The trailing full stop is dropped so it does not sit before the appended
				// question.
				if (warnMsg.endsWith("。")) {
					warnMsg = warnMsg.substring(0, warnMsg.length() - 1);
				}
				String title = String.format(
						ResManager.loadKDString("%s，是否继续？",
								"InteractionHandler_2", "bos-form-metadata",
								new Object[0]),
						new Object[] { warnMsg });
				view.showConfirm(title, MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack);
			}
		}
	}

	private static void doCustomInteraction(IFormView view, IInteractionRequest interactionRequest,
			OperateOption option, ConfirmCallBackListener callBack) {
		if (StringUtils.isBlank(interactionRequest.getInteractionContext().getCustShowFormId()))
			showStandardInteractionForm(view, interactionRequest, option, callBack);
		else
			showCustInteractionForm(view, interactionRequest, callBack);
	}

	private static void showStandardInteractionForm(IFormView view, IInteractionRequest interactionRequest,
			OperateOption option, ConfirmCallBackListener callBack) {
		// Numbering is used only for more than one message; with no messages nothing is shown and
		// the option is not updated.
		List<OperateErrorInfo> infos = interactionRequest.getInteractionContext().getCustOperateInfos();
		int size = infos.size();
		List<String> warnMssages = new ArrayList<>(size);
		if (size == 1) {
			warnMssages.add(((OperateErrorInfo) infos.get(0)).getMessage());
		} else {
			for (int i = 0; i < size; i++)
				warnMssages
						.add(String.format("%d. %s", Integer.valueOf(i + 1), ((OperateErrorInfo) infos.get(i)).getMessage()));
		}
		if (!warnMssages.isEmpty()) {
			interactionRequest.setShowMessage(false);
			// Yes is recorded for this sponsor in the callback's option before asking, so when the
			// operation comes back the sponsor counts as answered and isCustInteraction does not
			// ask again.
			InteractionConfirmResult confirmResult = getConfirmResult(option);
			confirmResult.put(interactionRequest.getSponsor(), MessageBoxResult.Yes.name());
			callBack.getOperateOption().put("interactionconfirmresult",
					confirmResult.toJsonString());

			// Unlike the validation path there is no length check, so a single message always
			// becomes the title.
			if (warnMssages.size() > 1) {
				String title = ResManager.loadKDString("有多条信息需要您确认，是否继续？",
						"InteractionHandler_0", "bos-form-metadata",
						new Object[0]);
				view.showConfirm(title, StringUtils.join(warnMssages.toArray(), "\r\n"), MessageBoxOptions.YesNo,
						ConfirmTypes.Default, callBack);
			} else {
				String warnMsg = (String) warnMssages.get(0);
				if (warnMsg.endsWith("。")) {
					warnMsg = warnMsg.substring(0, warnMsg.length() - 1);
				}
				String title = String.format(
						ResManager.loadKDString("%s，是否继续？",
								"InteractionHandler_2", "bos-form-metadata",
								new Object[0]),
						new Object[] { warnMsg });
				view.showConfirm(title, MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack);
			}
		}
	}

	private static void showCustInteractionForm(IFormView view, IInteractionRequest interactionRequest,
			ConfirmCallBackListener callBack) {
		// The callback and sponsor go into the page cache, serialized, because the close is
		// handled later by InteractionCallBackHandler, which reads them back.
		interactionRequest.setShowMessage(false);
		IPageCache cache = (IPageCache) view.getService(IPageCache.class);
		Map<String, String> cacheValue = new HashMap();
		// This literal equals InteractionCallBackHandler.CacheKey_ConfirmCallBackListener followed
		// by actId_InteractionHandler.
		cacheValue.put("ConfirmCallBackListener.interactionhandler", SerializationUtils.toJsonString(callBack));
		cacheValue.put(InteractionCallBackHandler.CacheKey_InteractionSponore, interactionRequest.getSponsor());
		cache.put(cacheValue);

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(interactionRequest.getInteractionContext().getCustShowFormId());
		showParameter.getCustomParams().putAll(interactionRequest.getInteractionContext().getCustShowParameter());
		showParameter.getOpenStyle().setShowType(ShowType.Modal);

		// The handler class name and the "interactionhandler" action id are what let
		// closedCallBack recognise this form's close.
		CloseCallBack closeCallBack = new CloseCallBack(InteractionCallBackHandler.class.getName(),
				InteractionCallBackHandler.actId_InteractionHandler);

		showParameter.setCloseCallBack(closeCallBack);
		view.showForm(showParameter);
	}

	private static InteractionConfirmResult getConfirmResult(OperateOption option) {
		// A missing variable passes null to fromJsonString.
		String json = option.getVariableValue("interactionconfirmresult", null);
		InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(json);
		return confirmResult;
	}
}
