package kd.bos.form;

import java.io.Serializable;

import kd.bos.form.control.Control;

/**
 * Names who is called back when a client method started with
 * {@code IFormView.executeClientMethodCallback} answers: a plugin (by class name) or a control
 * (by key). It is kept as JSON in the page cache under the callback id.
 */
public class ClientCallbackListener implements Serializable {
	private static final long serialVersionUID = 2916180478521356416L;

	private String className;
	private String controlKey;

	public ClientCallbackListener() {
	}

	/**
	 * @param target the plugin or control to call back; for a control its key is kept as well
	 */
	public ClientCallbackListener(Object target) {
		this.className = target.getClass().getName();
		if (target instanceof Control) {
			this.controlKey = ((Control) target).getKey();
		}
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
}
