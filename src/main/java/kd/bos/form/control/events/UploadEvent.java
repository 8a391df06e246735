package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when attachments were uploaded (or one is removed) through a control. The new client format gives the temp file urls and names as two parallel arrays; the old one gives the raw attachment maps as urls.
 */
@SdkPublic
public class UploadEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object[] urls;

	private Object[] names;

	private Object state;

	private String callbackKey;

	private boolean encrypt;

	private boolean cancel;

	public UploadEvent(Object source, Object[] urls, Object[] names, Object state, String callbackKey, boolean encrypt) {
		super(source);
		this.urls = urls;
		this.names = names;
		this.state = state;
		this.callbackKey = callbackKey;
		this.encrypt = encrypt;
	}

	public Object[] getUrls() {
		return urls;
	}

	public Object[] getNames() {
		return names;
	}

	public Object getState() {
		return state;
	}

	public String getCallbackKey() {
		return callbackKey;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	private Map<String, Object> attach;

	public UploadEvent(Object source, Object[] attachs, String callbackKey, boolean encrypt) {
		this(source, attachs, new Object[0], null, callbackKey, encrypt);
	}

	/**
	 * The event of one attachment being removed.
	 */
	public UploadEvent(Object source, Map<String, Object> attach, String callbackKey) {
		this(source, new Object[] {attach}, new Object[0], null, callbackKey, false);
		this.attach = attach;
	}

	/**
	 * The attachment being removed, or null for an upload.
	 */
	public Map<String, Object> getAttach() {
		return attach;
	}
}
