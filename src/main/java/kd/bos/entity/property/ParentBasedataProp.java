package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The parent field of a tree base data; the long number joins the numbers from the root with the
 * delimiter.
 */
public class ParentBasedataProp extends BasedataProp {

	private String longNumberDLM = ".";

	@SimplePropertyAttribute
	public String getLongNumberDLM() {
		return longNumberDLM;
	}

	public void setLongNumberDLM(String longNumberDLM) {
		this.longNumberDLM = longNumberDLM;
	}
}
