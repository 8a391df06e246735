package kd.bos.mservice.sysparam;

/**
 * Reads public system parameters one at a time.
 */
public interface SystemParamService {

	/**
	 * The value of the public parameter, or null when it is not set.
	 */
	Object loadPublicParameterFromCache(String key);
}
