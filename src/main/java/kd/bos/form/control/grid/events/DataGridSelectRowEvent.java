package kd.bos.form.control.grid.events;

import java.util.EventObject;
import kd.bos.form.control.grid.DataGridSelectedRow;
import kd.bos.form.control.grid.RowSelectAct;
import kd.sdk.annotation.SdkPublic;

/**
 * The row selection of a data grid changed: the row concerned (none for the whole-page actions) and what happened.
 */
@SdkPublic
public class DataGridSelectRowEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private DataGridSelectedRow selectedRow;

	private RowSelectAct rowSelectAct;

	public DataGridSelectRowEvent(Object source, DataGridSelectedRow selectedRow, RowSelectAct rowSelectAct) {
		super(source);
		this.selectedRow = selectedRow;
		this.rowSelectAct = rowSelectAct;
	}

	public DataGridSelectedRow getSelectedRow() {
		return selectedRow;
	}

	public RowSelectAct getRowSelectAct() {
		return rowSelectAct;
	}

	public DataGridSelectRowEvent(Object source, RowSelectAct rowSelectAct) {
		this(source, null, rowSelectAct);
	}
}
