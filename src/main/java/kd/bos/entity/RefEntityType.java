package kd.bos.entity;

/**
 * Reduced type of an entity referenced by a base data field (for example the master of a
 * base data), holding only the fields that reference needs.
 */
public class RefEntityType extends EntityType {

	private String numberProperty;

	private String nameProperty;

	private String billStatus;

	public String getNumberProperty() {
		return numberProperty;
	}

	public void setNumberProperty(String numberProperty) {
		this.numberProperty = numberProperty;
	}

	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}

	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}
}
