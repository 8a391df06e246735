package kd.bos.form.control.grid.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.form.control.grid.column.DataGridColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a data grid binds its data: listeners fill the rows (one value list per row, in the order rk, seq, columns) and the columns whose values the client posts back.
 */
@SdkPublic
public class DataGridBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<DataGridColumn> dataGridColumns;

	public DataGridBindDataEvent(Object source, List<DataGridColumn> dataGridColumns) {
		super(source);
		this.dataGridColumns = dataGridColumns;
	}

	public List<DataGridColumn> getDataGridColumns() {
		return dataGridColumns;
	}

	private List<Object> data = new ArrayList<>();

	private List<String> postCols = new ArrayList<>();

	/**
	 * The rows to send.
	 */
	public List<Object> getData() {
		return data;
	}

	public void setData(List<Object> data) {
		this.data = data == null ? new ArrayList<>() : data;
	}

	/**
	 * The keys of the columns whose values the client posts back with a row.
	 */
	public List<String> getPostCols() {
		return postCols;
	}

	public void setPostCols(List<String> postCols) {
		this.postCols = postCols == null ? new ArrayList<>() : postCols;
	}
}
