package kd.bos.entity;

/**
 * Runtime type of an entry (a row collection of the header). With quick add on, a new row is
 * added when the user fills the key field of the last row.
 */
public class EntryType extends EntityType {

	private boolean quickAdd;

	private String keyField;

	public boolean isQuickAdd() {
		return quickAdd;
	}

	public void setQuickAdd(boolean quickAdd) {
		this.quickAdd = quickAdd;
	}

	public String getKeyField() {
		return keyField;
	}

	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
}
