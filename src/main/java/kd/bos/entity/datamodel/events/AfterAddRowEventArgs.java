package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

/**
 * Rows were added to an entry. The source is the entry property.
 */
public class AfterAddRowEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;

	private final RowDataEntity[] rowDataEntities;

	private final int insertRow;

	/**
	 * @param insertRow the row after which the rows were inserted; -1 when appended at the end
	 */
	public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntities, int insertRow) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowDataEntities = rowDataEntities == null ? new RowDataEntity[0] : rowDataEntities;
		this.insertRow = insertRow;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	/**
	 * The new rows with their indexes.
	 */
	public RowDataEntity[] getRowDataEntities() {
		return rowDataEntities;
	}

	/**
	 * The row after which the rows were inserted; -1 when appended at the end.
	 */
	public int getInsertRow() {
		return insertRow;
	}
}
