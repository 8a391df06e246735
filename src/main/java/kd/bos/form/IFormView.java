package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.FieldPos;
import kd.bos.form.control.Control;

/**
 * The server side of one open form page. It holds the page's show parameter, its services
 * (client proxy, page cache, data model, plugin proxy ...), its controls, and queues the
 * actions that the browser client carries out (messages, confirms, notifications, opening and
 * closing forms).
 */
public interface IFormView {

	/**
	 * The status the page is shown in, taken from its show parameter.
	 */
	OperationStatus getStatus();

	/**
	 * A control of this page by key (keys are not case sensitive), or null.
	 */
	<T extends Control> T getControl(String key);

	/**
	 * The root control of the page (its form root).
	 */
	Control getRootControl();

	/**
	 * The number of the main entity the page edits.
	 */
	String getEntityId();

	/**
	 * Another open page by page id, or null. Its plugins see the call.
	 */
	IFormView getView(String pageId);

	/**
	 * Another open page by page id without involving its plugins, or null.
	 */
	IFormView getViewNoPlugin(String pageId);

	/**
	 * Whether a page with that id is open.
	 */
	boolean existView(String pageId);

	/**
	 * Opens a child form described by the show parameter.
	 */
	void showForm(FormShowParameter parameter);

	/**
	 * Runs the form operation with that key and shows its result.
	 */
	OperationResult invokeOperation(String operateKey);

	/**
	 * Runs the form operation with that key and these options and shows its result.
	 */
	OperationResult invokeOperation(String operateKey, OperateOption option);

	/**
	 * Binds every control of the page to the model again.
	 */
	void updateView();

	/**
	 * Binds the control with that key to the model again.
	 */
	void updateView(String key);

	/**
	 * Closes the page.
	 */
	void close();

	/**
	 * Brings the page to the front on the client.
	 */
	void activate();

	/**
	 * The client actions queued so far, in order.
	 */
	List<Object> getActionResult();

	// The members below are implemented by AbstractFormView: services, status, data exchange
	// with the parent page, and the client actions (messages, confirms, notifications, loading
	// mask, field tips, visibility).

	void setStatus(OperationStatus value);

	<T> T getService(Class<T> clazz);

	void addService(Class<?> clazz, Object service);

	void addCustomControls(String... key);

	String getPageId();

	FormShowParameter getFormShowParameter();

	void sendFormAction(IFormView view);

	Object getReturnData();

	void setReturnData(Object value);

	void setClientReturnData(Object retValue);

	IDataModel getModel();

	IFormView getParentView();

	void returnDataToParent(Object value);

	void executeClientCommand(String cmdName, Object... parameter);

	void executeClientMethodCallback(String method, Map<String, Object> args, ClientCallbackListener listener);

	void showMessage(String msg);

	void showMessage(String msg, String detail, MessageTypes type);

	void showMessage(String msg, MessageTypes type, ConfirmCallBackListener callBack);

	void showMessage(String msg, String iconfont, MessageTypes type, ConfirmCallBackListener callBack);

	void showMessage(String tempMsg, List<MessageBoxLink> msglinks, MessageTypes type, ConfirmCallBackListener callBack);

	IPageCache getPageCache();

	void showErrMessage(String msg, String title);

	void showOperationResult(OperationResult operationResult);

	void showPictureView(String[] urls, int activeIndex);

	void showOperationResult(OperationResult operationResult, String operateName);

	void openUrl(String url);

	void download(String url);

	void setVisible(Boolean value, String... ctlKeys);

	void setEnable(Boolean value, String... ctlKeys);

	void setEnable(Boolean value, int rowIndex, String... ctlKeys);

	void showFieldTip(FieldTip tip);

	void showFieldTips(List<FieldTip> tips);

	void showFormValidMsg(FieldPos fieldPosition);

	void showFormValidMsg(List<FieldPos> fieldPositions);

	void showConfirm(String msg, MessageBoxOptions options);

	void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener callBack);

	void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack);

	void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack);

	void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps);

	void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue);

	void showConfirm(String title, String msg, MessageBoxOptions options);

	void showConfirm(String title, String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue);

	void showConfirm(String tempMsg, List<MessageBoxLink> msglinks, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack);

	void showConfirm(String tempMsg, List<MessageBoxLink> msglinks, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps);

	void showTopConfirm(String title, String msg, MessageBoxOptions options);

	void showTopConfirm(String title, String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue);

	void updateUIMetadatas(Map<String, Object> ctls);

	void updateControlMetadata(String key, Map<String, Object> ctl);

	void showSuccessNotification(String msg, Integer duration);

	void showSuccessNotification(String msg, Integer duration, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack);

	void showSuccessNotification(String msg);

	void showSuccessNotification(String msg, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack);

	void showErrorNotification(String msg);

	void showErrorNotification(String msg, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack);

	void showRobotMessage(String msg);

	void showRobotMessage(String msg, int duration);

	void closeRobotMessage();

	void showTipNotification(String msg);

	void showTipNotification(String msg, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack);

	void showTipNotification(String msg, Integer duration);

	void showTipNotification(String msg, Integer duration, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack);

	void previewAttachment(Map<String, Object> fileInfo);

	void addClientCallBack(String callBackName);

	void addClientCallBack(String callBackName, Integer duration);

	void showLoading(LocaleString msg);

	void showProgressLoading(LocaleString msg, int progress);

	void showLoading(LocaleString msg, int closeDuration);

	void showLoading(LocaleString msg, int closeDuration, boolean async);

	void hideLoading();

	void hideLoading(boolean async);

	void setFormTitle(LocaleString title);
}
