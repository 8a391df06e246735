package kd.bos.permission.api;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The field rule that applies to one data object: the fields the user may not read.
 */
public class FieldControlRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<String> canNotReadFields = new HashSet<>();

	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}

	public void setCanNotReadFields(Set<String> canNotReadFields) {
		this.canNotReadFields = canNotReadFields;
	}
}
