package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Names who is called back when the user answers a message box, confirm dialog or notification
 * link: a plugin (by class name) or a control (by key). It is stored as JSON in the page cache
 * under its callback id and restored when the answer arrives. It also carries operation options
 * (strings) that a resumed operation reads.
 */
public class ConfirmCallBackListener implements Serializable {
	private static final long serialVersionUID = -6206300867914391766L;

	private String callBackId;
	private String className;
	private String controlKey;
	private Map<String, String> operateOption = new HashMap<>();

	public ConfirmCallBackListener() {
	}

	public ConfirmCallBackListener(String callBackId) {
		this.callBackId = callBackId;
	}

	/**
	 * @param target the plugin or control to call back; for a control its key is kept as well
	 */
	public ConfirmCallBackListener(String callBackId, Object target) {
		this.callBackId = callBackId;
		if (target != null) {
			this.className = target.getClass().getName();
			if (target instanceof Control) {
				this.controlKey = ((Control) target).getKey();
			}
		}
	}

	public String getCallBackId() {
		return callBackId;
	}

	public void setCallBackId(String callBackId) {
		this.callBackId = callBackId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	/**
	 * Option values handed to the operation when it is resumed after the answer.
	 */
	public Map<String, String> getOperateOption() {
		return operateOption;
	}

	public void setOperateOption(Map<String, String> operateOption) {
		this.operateOption = operateOption == null ? new HashMap<>() : operateOption;
	}

	/**
	 * Passes the answer to the target: the control with the stored key when it is an
	 * {@link IConfirmCallBack}, otherwise every plugin of the view whose class is the stored
	 * class. When the target is the view itself, the callback id is its operation: a Yes runs it
	 * again with the operation options. The event source must be the view the dialog belongs to.
	 */
	public void confirmCallBack(MessageBoxClosedEvent e) {
		if (!(e.getSource() instanceof IFormView)) {
			return;
		}
		IFormView view = (IFormView) e.getSource();
		if (controlKey != null && !controlKey.isEmpty()) {
			Control control = view.getControl(controlKey);
			if (control instanceof IConfirmCallBack) {
				((IConfirmCallBack) control).confirmCallBack(e);
				return;
			}
		}
		if (view.getClass().getName().equals(className)) {
			if (e.getResult() == MessageBoxResult.Yes) {
				OperateOption option = new OperateOption();
				option.putAll(operateOption);
				view.invokeOperation(callBackId, option);
			}
			return;
		}
		FormViewPluginProxy pluginProxy = view.getService(FormViewPluginProxy.class);
		if (pluginProxy == null || className == null) {
			return;
		}
		for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
			if (className.equals(plugin.getClass().getName())) {
				plugin.confirmCallBack(e);
			}
		}
	}
}
