/*
 * Holds the form, app, caption and custom parameters as a serializable bean; the list variant
 * extends it with its list settings.
 */
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the analysis (Qing) service keeps of an open form to rebuild its data later: form, app,
 * caption and custom parameters.
 */
public class QingCachedFormParameter implements Serializable {
	private static final long serialVersionUID = 3960683330389604357L;

	private String formId;
	private String appId;
	private String caption;
	private Map<String, Object> customParams = new HashMap<>();

	public QingCachedFormParameter() {
	}

	public QingCachedFormParameter(String formId, String appId, String caption, Map<String, Object> customParams) {
		this.formId = formId;
		this.appId = appId;
		this.caption = caption;
		// A null map leaves the parameters empty; otherwise the entries are copied in, so later
		// changes to the caller's map are not seen here.
		if (customParams != null) {
			this.customParams.putAll(customParams);
		}
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	/**
	 * Unlike the constructor, this keeps the caller's map itself, which may also be null.
	 */
	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}
}
