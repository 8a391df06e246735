package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * A field that refers to an assistant data record of one assistant data type (a group). A field
 * may depend on a parent assistant field of the same entity.
 */
public class AssistantProp extends BasedataProp {

	private String asstTypeId;

	private String asstParentId;

	/**
	 * Id of the assistant data type (group) whose records are offered, a number as text.
	 */
	@SimplePropertyAttribute
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	/**
	 * Metadata id of the parent assistant field, or null.
	 */
	@SimplePropertyAttribute
	public String getAsstParentId() {
		return asstParentId;
	}

	public void setAsstParentId(String asstParentId) {
		this.asstParentId = asstParentId;
	}

	/**
	 * The group field of the assistant data entity (the field holding the assistant data type),
	 * or null. (The name keeps its historical spelling.)
	 */
	public GroupProp geGroupProp() {
		IDataEntityType type = getComplexType();
		if (type == null || type.getProperties() == null) {
			return null;
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof GroupProp) {
				return (GroupProp) prop;
			}
		}
		return null;
	}
}
