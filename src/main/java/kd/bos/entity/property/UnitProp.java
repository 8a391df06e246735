package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A field that refers to a unit of measure; quantities controlled by it take its precision,
 * adjusted by the material named in the materiel field.
 */
public class UnitProp extends BasedataProp {

	private String materielField;

	/**
	 * Key of the material field of the same row or of the header, or null.
	 */
	@SimplePropertyAttribute
	public String getMaterielField() {
		return materielField;
	}

	public void setMaterielField(String materielField) {
		this.materielField = materielField;
	}
}
