// Stand-in for the flex metadata micro-service: names the class that builds flex form metadata,
// RuntimeFlexMetaStandIn unless the system property flex.runtimemeta.class names another.
package kd.bos.service.metadata;

/**
 * Names the class that builds flex form metadata.
 */
public class RuntimeFlexMetaServiceStandIn implements RuntimeFlexMetaService {

	@Override
	public String getRuntimeFlexMetaClassName() {
		return System.getProperty("flex.runtimemeta.class", RuntimeFlexMetaStandIn.class.getName());
	}
}
