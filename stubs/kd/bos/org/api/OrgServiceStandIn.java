// Stand-in for the organization micro-service: the organization sort fields are kept in this
// process.
package kd.bos.org.api;

/**
 * The fields organizations are sorted by (none kept).
 */
public class OrgServiceStandIn implements IOrgService {

	private static volatile String sortFields = "";

	@Override
	public String getOrgSortFields() {
		return sortFields;
	}
}
