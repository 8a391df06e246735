package kd.bos.entity.userconfig;

import java.io.Serializable;

/**
 * One stored personal setting of a user: its id (null until stored), the key it is stored
 * under, the user and the setting text (usually JSON).
 */
public class UserConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String key;

	private long userId;

	private String setting;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}
}
