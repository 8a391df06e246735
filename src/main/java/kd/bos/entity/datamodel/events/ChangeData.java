package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One changed value of a property: the row (and parent row for sub-entries) it changed in, the
 * data entity that holds it, and the old and new value.
 */
public class ChangeData {

	private final int rowIndex;

	private final int parentRowIndex;

	private final DynamicObject dataEntity;

	private final Object oldValue;

	private final Object newValue;

	public ChangeData(int rowIndex, int parentRowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
		this.dataEntity = dataEntity;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * The entry row of the change; -1 for a header field.
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * The parent entry row of a sub-entry change; -1 otherwise.
	 */
	public int getParentRowIndex() {
		return parentRowIndex;
	}

	/**
	 * The data entity (header or row) holding the value.
	 */
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
