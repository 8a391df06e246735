package kd.bos.form.control.grid.column;

import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * A data grid column whose cells hold operation links (a list of items per row) instead of a value.
 */
@SdkPublic
public class OperationDataGridColumn extends DataGridColumn {

	/**
	 * The column description, marked as an operation column whose cells hold operation items.
	 */
	@Override
	public Map<String, Object> createColumn() {
		Map<String, Object> column = super.createColumn();
		column.put("type", "operationcolumn");
		return column;
	}
}
