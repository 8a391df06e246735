package kd.bos.form.control.grid;

import java.util.List;
import kd.sdk.annotation.SdkPublic;

/**
 * A row of a data grid that was selected or clicked: its key and the values the client posted.
 */
@SdkPublic
public class DataGridSelectedRow {

	private final int rowKey;

	private final List<Object> rowData;

	public DataGridSelectedRow(int rowKey, List<Object> rowData) {
		this.rowKey = rowKey;
		this.rowData = rowData;
	}

	/**
	 * The row key (index of the row in the grid data).
	 */
	public int getRowKey() {
		return rowKey;
	}

	/**
	 * The row values the client posted, in column order (rk, seq, columns).
	 */
	public List<Object> getRowData() {
		return rowData;
	}
}
