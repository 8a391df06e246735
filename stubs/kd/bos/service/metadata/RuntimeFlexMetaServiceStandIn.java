// Stand-in for the flex metadata micro-service: the class that builds flex form metadata is
// named by the system property flex.runtimemeta.class or set with setClassName.
package kd.bos.service.metadata;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Names the class that builds flex form metadata.
 */
public class RuntimeFlexMetaServiceStandIn implements RuntimeFlexMetaService {

	private static volatile String className = System.getProperty("flex.runtimemeta.class");

	public void setClassName(String name) {
		className = name;
	}

	@Override
	public String getRuntimeFlexMetaClassName() {
		String name = className;
		if (name == null || name.trim().isEmpty()) {
			throw new KDException(BosErrorCode.bOS, "No flex metadata builder is configured.");
		}
		return name;
	}
}
