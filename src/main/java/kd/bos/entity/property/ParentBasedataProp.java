package kd.bos.entity.property;

/**
 * The parent field of a tree base data; the long number joins the numbers from the root with the
 * delimiter.
 */
public class ParentBasedataProp extends BasedataProp {

	private String longNumberDLM = ".";

	public String getLongNumberDLM() {
		return longNumberDLM;
	}

	public void setLongNumberDLM(String longNumberDLM) {
		this.longNumberDLM = longNumberDLM;
	}
}
