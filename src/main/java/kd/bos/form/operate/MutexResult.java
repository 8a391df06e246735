package kd.bos.form.operate;

import java.io.Serializable;

/**
 * The outcome of taking or releasing a network-control lock (mutex) on a record: whether it
 * succeeded, the lock group, and the message shown when the record is locked elsewhere.
 */
public class MutexResult implements Serializable {
	private static final long serialVersionUID = 3604286137596219402L;

	private boolean success;
	private String groupId;
	private String message;

	public MutexResult() {
	}

	public MutexResult(boolean success, String groupId, String message) {
		this.success = success;
		this.groupId = groupId;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
