package kd.bos.entity;

/**
 * An application of the platform: its id, number and the cloud it belongs to.
 */
public class AppInfo {

	private String id;

	private String number;

	private String cloudId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}
}
