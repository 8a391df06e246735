package kd.bos.entity.param;

/**
 * Identifies a set of application system parameters: application, view type, organization and
 * account book.
 */
public class AppParam {

	private String appId;
	private String viewType;
	private Long orgId;
	private Long actBookId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** Parameter view type, for example "15" for the developer portal parameters. */
	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getActBookId() {
		return actBookId;
	}

	public void setActBookId(Long actBookId) {
		this.actBookId = actBookId;
	}
}
