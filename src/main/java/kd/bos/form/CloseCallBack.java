package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;

/**
 * Names who is called back when a form opened from this page closes: the class of the plugin or
 * control (an {@link ICloseCallBack}), the action id it receives and, for a control, its key.
 */
public class CloseCallBack implements Serializable {
	private static final long serialVersionUID = 7415254327395834627L;

	private String className;
	private String actionId;
	private String controlKey;

	public CloseCallBack() {
	}

	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}

	/**
	 * Calls back the given plugin or control object.
	 */
	public CloseCallBack(Object target, String actionId) {
		this(target.getClass().getName(), actionId);
		if (target instanceof Control) {
			this.controlKey = ((Control) target).getKey();
		}
	}

	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute
	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	@SimplePropertyAttribute
	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}
}
