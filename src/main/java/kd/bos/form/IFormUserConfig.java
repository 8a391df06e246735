package kd.bos.form;

import kd.bos.entity.userconfig.UserConfig;

/**
 * A view service that reads the current user's personal settings of the form (for example the
 * column layout of an entry grid).
 */
public interface IFormUserConfig {

	/**
	 * The user's setting stored under that key, or null.
	 */
	UserConfig loadUserConfig(String key);
}
