package kd.bos.share;

import java.io.Serializable;

/**
 * A shared link to a record: the share id, the form and the record's primary key.
 */
public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shareId;
	private String formId;
	private String pkId;

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}
}
