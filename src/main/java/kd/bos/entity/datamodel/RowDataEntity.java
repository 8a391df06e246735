package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One entry row: its absolute row index in the entry and its data entity.
 */
public class RowDataEntity {

	private final int rowIndex;

	private final DynamicObject dataEntity;

	public RowDataEntity(int rowIndex, DynamicObject dataEntity) {
		this.rowIndex = rowIndex;
		this.dataEntity = dataEntity;
	}

	/**
	 * The absolute index of the row in its entry.
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * The row's data entity.
	 */
	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
