/*
 * Finishes a custom interaction: when the modal form opened by
 * InteractionHandler.showCustInteractionForm closes with action id "interactionhandler" and some
 * return data, the serialized confirm listener is restored from the page cache. The returned
 * string is recorded under the cached sponsor in the listener's "interactionconfirmresult" option,
 * and the listener's confirmCallBack is then called as though the user had clicked Yes. The cache
 * keys read here must match the ones showCustInteractionForm writes.
 */
package kd.bos.form.operate.interaction;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class InteractionCallBackHandler implements ICloseCallBack {

	public final static String actId_InteractionHandler = "interactionhandler";
	public final static String CacheKey_InteractionSponore = "Interactionsponore";
	public final static String CacheKey_ConfirmCallBackListener = "ConfirmCallBackListener.";

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		IFormView view = closedCallBackEvent.getView();
		if (view == null) {
			return;
		}
		if (StringUtils.equals(actId_InteractionHandler, closedCallBackEvent.getActionId())) {
			// With no return data the listener is never called, so the pending operation does not
			// continue.
			if (closedCallBackEvent.getReturnData() == null) {
				return;
			}
			IPageCache cache = (IPageCache) view.getService(IPageCache.class);
			String cacheValue = cache.get(CacheKey_ConfirmCallBackListener + actId_InteractionHandler);
			ConfirmCallBackListener confirmCallBackListener = (ConfirmCallBackListener) SerializationUtils
					.fromJsonString(cacheValue, ConfirmCallBackListener.class);
			String confirmResultString = (String) confirmCallBackListener.getOperateOption()
					.get("interactionconfirmresult");
			InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);
			// The sponsor key comes from the page cache because this handler only sees the close
			// event.
			confirmResult.put(cache.get(CacheKey_InteractionSponore), (String) closedCallBackEvent.getReturnData());
			// The updated result is written back into the listener's option so the listener sees
			// it when called.
			confirmCallBackListener.getOperateOption()
					.put("interactionconfirmresult", confirmResult.toJsonString());
			// 触发回调监听接口 confirmCallBack 方法
			MessageBoxClosedEvent messageBoxClosedEvent = new MessageBoxClosedEvent(view, actId_InteractionHandler,
					MessageBoxResult.Yes.getValue(), null);
			// Yes is always reported; what the form returned travels only inside the option.
			confirmCallBackListener.confirmCallBack(messageBoxClosedEvent);
		}
	}
}
