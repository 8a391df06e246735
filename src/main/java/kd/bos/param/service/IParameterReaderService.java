package kd.bos.param.service;

import java.util.Map;

import kd.bos.entity.param.CustomParam;

/**
 * Reads the public (system-wide) parameters and the custom parameter groups.
 */
public interface IParameterReaderService {

	/**
	 * The public parameters by key (for example "file_edit_mode").
	 */
	Map<String, Object> loadPublicParameterFromCache();

	/**
	 * The values of the requested keys in the requested custom parameter group.
	 */
	Map<String, Object> loadCustomParameterFromCache(CustomParam customParam);
}
