// Stand-in for the organization micro-service: the organization sort fields are kept in this
// process and set with setOrgSortFields.
package kd.bos.org.api;

/**
 * The fields organizations are sorted by (none until set).
 */
public class OrgServiceStandIn implements IOrgService {

	private static volatile String sortFields = "";

	public void setOrgSortFields(String fields) {
		sortFields = fields == null ? "" : fields;
	}

	@Override
	public String getOrgSortFields() {
		return sortFields;
	}
}
