package kd.bos.form.control.grid.events;

import java.util.EventObject;
import java.util.List;
import kd.bos.form.control.grid.column.DataGridColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a data grid sends its columns; listeners may add, remove or reorder them in the live list.
 */
@SdkPublic
public class BeforeCreateDataGridColumnsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<DataGridColumn> dataGridColumns;

	public BeforeCreateDataGridColumnsEvent(Object source, List<DataGridColumn> dataGridColumns) {
		super(source);
		this.dataGridColumns = dataGridColumns;
	}

	public List<DataGridColumn> getDataGridColumns() {
		return dataGridColumns;
	}
}
