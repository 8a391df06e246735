package kd.bos.form.operate;

import java.io.Serializable;

/**
 * The outcome of taking or releasing an intent lock on a record: whether it succeeded, the key
 * that identifies the lock (needed to release it), and the message shown on failure.
 */
public class IntentMutexResult implements Serializable {
	private static final long serialVersionUID = -1059563004419866216L;

	private boolean success;
	private String intentKey;
	private String message;

	public IntentMutexResult() {
	}

	public IntentMutexResult(boolean success, String intentKey, String message) {
		this.success = success;
		this.intentKey = intentKey;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getIntentKey() {
		return intentKey;
	}

	public void setIntentKey(String intentKey) {
		this.intentKey = intentKey;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
