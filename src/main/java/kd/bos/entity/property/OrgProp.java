package kd.bos.entity.property;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A field that refers to an org. The org function (purchase, sales ...) restricts the orgs
 * offered; the custom parameters go to the org list form opened to pick one.
 */
public class OrgProp extends BasedataProp {

	private String orgFunc;

	private Map<String, Object> showFormCustomParams = new HashMap<>();

	/**
	 * Id of the org function the offered orgs must have, or null.
	 */
	@SimplePropertyAttribute
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	public Map<String, Object> getShowFormCustomParams() {
		return showFormCustomParams;
	}

	public void setShowFormCustomParams(Map<String, Object> showFormCustomParams) {
		this.showFormCustomParams = showFormCustomParams == null ? new HashMap<>() : showFormCustomParams;
	}
}
