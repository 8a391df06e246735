package kd.bos.notification;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A notification kept for a user (as JSON in the notification cache): its title and content,
 * the form it opens, the class that handles a click ({@link INotificationClick}) and its
 * parameters.
 */
public class NotificationFormInfo implements Serializable {
	private static final long serialVersionUID = -1671451925633839434L;

	private String title;
	private String content;
	private String formId;
	private String clickClassName;
	private Map<String, Object> params = new HashMap<>();
	private long createTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getClickClassName() {
		return clickClassName;
	}

	public void setClickClassName(String clickClassName) {
		this.clickClassName = clickClassName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
