/*
 * Builds empty rows shaped to a grid's columns: placeholders for rk and seq first, then one per
 * column in list order, matching the positions that DataGrid.getDataIndex assigns.
 */
package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.grid.column.DataGridColumn;
import kd.bos.form.control.grid.column.OperationDataGridColumn;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DataGridRowBuilder {
	/**
	 * Private, so callers must supply a column list.
	 */
	private DataGridRowBuilder() {
	}
	
	private List<DataGridColumn> dataGridColumns;
	
	public DataGridRowBuilder(List<DataGridColumn> dataGridColumns) {
		this.dataGridColumns = dataGridColumns;
	}
	
	public DataGridRow buildRow() {
		DataGridRow dataGridRow = new DataGridRow();
		dataGridRow.add(new DataGridRow.PlaceHolder("rk", null));
		dataGridRow.add(new DataGridRow.PlaceHolder("seq", null));
		for (DataGridColumn dataGridColumn : dataGridColumns) {
			String key = dataGridColumn.getKey();
			DataGridRow.PlaceHolder placeHolder = new DataGridRow.PlaceHolder(key);
			// Operation columns start with a new empty list for each row, while every other column
			// starts with null.
			if (dataGridColumn instanceof OperationDataGridColumn) {
				placeHolder.setValue(new ArrayList<>());
			} else {
				placeHolder.setValue(null);
			}
			dataGridRow.add(placeHolder);
		}
		return dataGridRow;
	}
	
}
