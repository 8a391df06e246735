package kd.bos.form;

/**
 * The kinds of grouped messages sent by {@link MessageProxy}. {@link #toString()} gives the
 * client action that shows the group.
 */
public enum MessageType {
	Notice("ShowNotificationMsg"),
	Advise("ShowWarnningMsg"),
	Error("showErrMsg"),
	Confirm("showConfirm");

	private final String actionName;

	MessageType(String actionName) {
		this.actionName = actionName;
	}

	@Override
	public String toString() {
		return actionName;
	}
}
