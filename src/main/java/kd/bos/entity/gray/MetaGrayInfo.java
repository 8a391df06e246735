package kd.bos.entity.gray;

import java.io.Serializable;

/**
 * Gray release record of a form's metadata: the form and the app that owns it.
 */
public class MetaGrayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formId;

	private String mainAppId;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getMainAppId() {
		return mainAppId;
	}

	public void setMainAppId(String mainAppId) {
		this.mainAppId = mainAppId;
	}
}
