package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A date and time field; the related org field gives the time zone it is shown in.
 */
public class DateTimeProp extends FieldProp {

	private String relateOrg;

	public DateTimeProp() {
		setPropertyType(Date.class);
	}

	/**
	 * Key of the org field whose time zone applies, or null for the user's time zone.
	 */
	@SimplePropertyAttribute
	public String getRelateOrg() {
		return relateOrg;
	}

	public void setRelateOrg(String relateOrg) {
		this.relateOrg = relateOrg;
	}

	@Override
	public String getFilterControlType() {
		return "datetime";
	}
}
