package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A formatted field shown through a basedata reference: the column displays the property
 * {@code refDisplayProp} of the referenced record, and the format comes from that property.
 */
public class FmtBaseDataPropField extends FmtField {

	private final String refDisplayProp;

	public FmtBaseDataPropField(IDataEntityProperty property, String key, String refDisplayProp, String relProp) {
		super(property, key, relProp);
		this.refDisplayProp = refDisplayProp;
	}

	/**
	 * The property of the referenced record that the column shows.
	 */
	public String getRefDisplayProp() {
		return refDisplayProp;
	}
}
