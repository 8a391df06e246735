package kd.bos.permission.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The field rules of a user on an entity: fields hidden in every organization, and fields
 * hidden only in given organizations.
 */
public class FieldControlRules implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<String> canNotReadFields = new HashSet<>();
	private Map<Long, Set<String>> canNotReadFieldsByOrg = new HashMap<>();

	/**
	 * Fields the user may not read in any organization.
	 */
	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}

	public void setCanNotReadFields(Set<String> canNotReadFields) {
		this.canNotReadFields = canNotReadFields;
	}

	/**
	 * Fields the user may not read in the given organizations, by organization id.
	 */
	public Map<Long, Set<String>> getCanNotReadFieldsByOrg() {
		return canNotReadFieldsByOrg;
	}

	public void setCanNotReadFieldsByOrg(Map<Long, Set<String>> canNotReadFieldsByOrg) {
		this.canNotReadFieldsByOrg = canNotReadFieldsByOrg;
	}
}
