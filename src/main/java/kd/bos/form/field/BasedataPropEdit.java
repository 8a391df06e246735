package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A read-only editor that shows a property of the record a basedata field references: the
 * basedata field ({@code refBasedataProp}) and the property of its record to show
 * ({@code refDisplayProp}, null for the record's display property).
 */
public class BasedataPropEdit extends FieldEdit {

	private String refBasedataProp;

	private String refDisplayProp;

	@SimplePropertyAttribute
	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public void setRefBasedataProp(String refBasedataProp) {
		this.refBasedataProp = refBasedataProp;
	}

	@SimplePropertyAttribute
	public String getRefDisplayProp() {
		return refDisplayProp;
	}

	public void setRefDisplayProp(String refDisplayProp) {
		this.refDisplayProp = refDisplayProp;
	}
}
