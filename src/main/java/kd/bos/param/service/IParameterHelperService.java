package kd.bos.param.service;

/**
 * Helps to read parameters: which organization holds the parameters that apply to all.
 */
public interface IParameterHelperService {

	/**
	 * The id of the root organization, under which system-wide parameters are kept.
	 */
	Long getParamRootOrgId();
}
