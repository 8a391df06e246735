package kd.bos.form;

import java.util.Map;

/**
 * What the analysis (Qing) service keeps of an open list: besides the form parameter, the bill
 * the list shows, its filter scheme, whether it is isolated by organization, and its filter.
 */
public class QingCachedListFormParameter extends QingCachedFormParameter {
	private static final long serialVersionUID = -3030566962418599906L;

	private String billFormId;
	private String filterSchemeId;
	private boolean isolationOrg;
	private QingCachedFilterParameter qingCachedFilterParameter;

	public QingCachedListFormParameter() {
	}

	public QingCachedListFormParameter(String billFormId, String formId, String appId, String caption,
			Map<String, Object> customParams) {
		super(formId, appId, caption, customParams);
		this.billFormId = billFormId;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public String getFilterSchemeId() {
		return filterSchemeId;
	}

	public void setFilterSchemeId(String filterSchemeId) {
		this.filterSchemeId = filterSchemeId;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	public QingCachedFilterParameter getQingCachedFilterParameter() {
		return qingCachedFilterParameter;
	}

	public void setQingCachedFilterParameter(QingCachedFilterParameter qingCachedFilterParameter) {
		this.qingCachedFilterParameter = qingCachedFilterParameter;
	}
}
