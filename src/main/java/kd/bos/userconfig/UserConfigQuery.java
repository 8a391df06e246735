package kd.bos.userconfig;

import kd.bos.entity.userconfig.UserConfig;

/**
 * Reads a user's saved settings by key.
 */
public class UserConfigQuery {

	/**
	 * The user's setting under the key. Never null: without a saved setting the result has the
	 * key and user but no id and no setting.
	 */
	public UserConfig getUserConfig(String key, long userId) {
		UserConfig config = UserConfigStore.find(key, userId);
		if (config != null) {
			return config;
		}
		config = new UserConfig();
		config.setKey(key);
		config.setUserId(userId);
		return config;
	}
}
