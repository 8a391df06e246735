package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Runtime type of an entry (a row collection of the header). With quick add on, a new row is
 * added when the user fills the key field of the last row.
 */
public class EntryType extends EntityType {

	private boolean quickAdd;

	private String keyField;

	@SimplePropertyAttribute
	public boolean isQuickAdd() {
		return quickAdd;
	}

	public void setQuickAdd(boolean quickAdd) {
		this.quickAdd = quickAdd;
	}

	@SimplePropertyAttribute
	public String getKeyField() {
		return keyField;
	}

	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
}
