package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Raised for each cell while a grid row is packed for the client: listeners may replace the
 * formatted value, mark the control's link as disabled in this row, make the row unselectable
 * and give the cell its own combo items. The source is the control of the column.
 */
public class PackageDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final DynamicObject rowData;

	private final int rowIndex;

	private Object formatValue;

	private final List<String> noLinkKey = new ArrayList<>();

	private boolean canSelectRow = true;

	private List<Object> comboList;

	public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue, int rowIndex) {
		super(source);
		this.rowData = rowData;
		this.formatValue = formatValue;
		this.rowIndex = rowIndex;
	}

	/**
	 * The row's data entity.
	 */
	public DynamicObject getRowData() {
		return rowData;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * The value sent to the client for this cell.
	 */
	public Object getFormatValue() {
		return formatValue;
	}

	public void setFormatValue(Object formatValue) {
		this.formatValue = formatValue;
	}

	/**
	 * Keys of controls whose link is disabled in this row (live list, never null).
	 */
	public List<String> getNoLinkKey() {
		return noLinkKey;
	}

	/**
	 * Whether the row can be selected (true unless a listener says no).
	 */
	public boolean isCanSelectRow() {
		return canSelectRow;
	}

	public void setCanSelectRow(boolean canSelectRow) {
		this.canSelectRow = canSelectRow;
	}

	/**
	 * The combo items of this cell, or null for the column's own items.
	 */
	public List<Object> getComboList() {
		return comboList;
	}

	public void setComboList(List<Object> comboList) {
		this.comboList = comboList;
	}
}
