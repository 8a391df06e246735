package kd.bos.userconfig;

import kd.bos.entity.userconfig.UserConfig;

/**
 * Saves a user's settings by key, replacing what was saved under that key before.
 */
public class UserConfigWriter {

	/**
	 * Saves the setting; on success the config carries its id.
	 *
	 * @param errorMessage receives the reason when the setting cannot be saved
	 * @return whether it was saved
	 */
	public boolean saveUserConfig(UserConfig userConfig, StringBuilder errorMessage) {
		if (userConfig == null || userConfig.getKey() == null || userConfig.getKey().trim().isEmpty()) {
			errorMessage.append("The user setting has no key.");
			return false;
		}
		if (userConfig.getUserId() == 0L) {
			errorMessage.append("The user setting has no user.");
			return false;
		}
		UserConfigStore.save(userConfig);
		return true;
	}
}
