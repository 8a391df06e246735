// Stand-in for the parameter helper micro-service: the root organization is kept in this
// process (system property kd.param.rootOrgId, 100000 by default).
package kd.bos.param.service;

/**
 * Which organization holds the system-wide parameters.
 */
public class ParameterHelperServiceStandIn implements IParameterHelperService {

	private static volatile Long rootOrgId = Long.getLong("kd.param.rootOrgId", 100000L);

	@Override
	public Long getParamRootOrgId() {
		return rootOrgId;
	}
}
