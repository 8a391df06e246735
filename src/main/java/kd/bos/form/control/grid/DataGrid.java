/*
 * Grid control that sends its column layout and then its rows through clientViewProxy when it is
 * bound. Columns are built in a fixed order: a hidden rk column, a seq column, then every child
 * DataGridColumn, with before-create listeners given the list first. Rows come from bind-data
 * listeners and are sent together with a map from key to position. Item clicks and row-selection
 * calls are wrapped in events and passed, in registration order, to the matching listeners. The
 * column list is shared state that is rebuilt on every bind and read by getData and getDataIndex.
 */
package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.BindingContext;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.grid.column.DataGridColumn;
import kd.bos.form.control.grid.events.BeforeCreateDataGridColumnsEvent;
import kd.bos.form.control.grid.events.BeforeCreateDataGridColumnsListener;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;
import kd.bos.form.control.grid.events.DataGridSelectRowEvent;
import kd.bos.form.control.grid.events.DataGridSelectRowListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 数据网格
 */

@KSObject
@SdkPublic
public class DataGrid extends Container {
	/**
	 * These strings become keys in the maps sent to the client, so changing a value changes the
	 * shape of the payload.
	 */
	private static final String WIDTH = "width";
	private static final String NUMBER_FIELD = "numberfield";
	private static final String IS_COL_PAGE_FIXED = "isColPageFixed";
	private static final String ZH_CN = "zh_CN";
	private static final String DATA = "data";
	private static final String DATA_INDEX = "dataindex";
	private static final String POST_COLS = "postcols";
	private static final String ROWS = "rows";
	
	/**
	 * Controls only whether the seq column is visible; the column is still created and keeps index
	 * 1, so row positions do not shift.
	 */
	private boolean showSeq;
	
	@SimplePropertyAttribute(name = "ShowSeq")
	public boolean isShowSeq() {
		return showSeq;
	}
	
	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}
	/**
	 * Rebuilt from the child controls on each renderGridColumn call; its order sets the column
	 * order and the data positions from 2 upward.
	 */
	private List<DataGridColumn> dataGridColumns;

	private List<BeforeCreateDataGridColumnsListener> beforeCreateDataGridColumnsListeners;
	
	/**
	 * 数据绑定监听器
	 */
	private List<DataGridBindDataListener> bindDataListeners;
	
	
	/**
	 * 行选中监听器
	 */
	private List<DataGridSelectRowListener> selectRowListeners;
	
	/**
	 * Every listener list starts empty, so the add and fire methods never meet a null list.
	 */
	public DataGrid() {
		dataGridColumns = new ArrayList<>();
		beforeCreateDataGridColumnsListeners = new ArrayList<>();
		bindDataListeners = new ArrayList<>();
		selectRowListeners = new ArrayList<>();
	}
	
	@KSMethod
	public void addBeforeCreateDataGridColumnsListener(BeforeCreateDataGridColumnsListener listener) {
		beforeCreateDataGridColumnsListeners.add(listener);
	}
	
	/**
	 * Listeners run in registration order and all receive the same event object.
	 */
	protected void fireBeforeCreateMobTableColumns(BeforeCreateDataGridColumnsEvent event) {
		for (BeforeCreateDataGridColumnsListener listener : beforeCreateDataGridColumnsListeners) {
			listener.beforeCreateDataGridColumns(event);
		}
	}
	
	@KSMethod
	public void addBindDataListener(DataGridBindDataListener listener) {
		this.bindDataListeners.add(listener);
	}
	
	/**
	 * Returns the live list, so adding to it has the same effect as addBindDataListener.
	 */
	public List<DataGridBindDataListener> getBindDataListeners() {
		return bindDataListeners;
	}

	
	@KSMethod
	public void addSelectRowListener(DataGridSelectRowListener listener) {
		this.selectRowListeners.add(listener);
	}
	
	
	/**
	 * addItemClickListener stores listeners in this list, and itemClick walks this list to
	 * dispatch clicks.
	 */
	protected List<ItemClickListener> itemClickListeners = new ArrayList<>();
	
	@Override
	@KSMethod
	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}
	
	public List<DataGridColumn> getDataGridColumns() {
		return dataGridColumns;
	}
	
	@Override
	public void setView(IFormView formView) {
		super.setView(formView);
	}
	
	@Override
	public void bindData(BindingContext bindingContext) {
		renderGridColumn();
		bindData();
	}
	
	/**
	 * Example: with child columns a and b the payload is [rk, seq, a, b], and getDataIndex gives
	 * {rk:0, seq:1, a:2, b:3}.
	 */
	private void renderGridColumn() {
		List<Map<String, Object>> cols = new ArrayList<>();
		createHiddenColumn(cols);
		createSysInnerColumns(cols);
		// Cleared before refilling so that repeated binds do not duplicate columns.
		getDataGridColumns().clear();
		// Only DataGridColumn children become columns; any other child control is skipped.
		for (Control ctl : getItems()) {
			if (ctl instanceof DataGridColumn) {
				getDataGridColumns().add((DataGridColumn) ctl);
			}
		}
		BeforeCreateDataGridColumnsEvent event = new BeforeCreateDataGridColumnsEvent(this, getDataGridColumns());
		fireBeforeCreateMobTableColumns(event);
		// Column maps are created after the listeners run, so the payload reflects the list as it
		// stands at that point.
		getDataGridColumns().forEach(dataGridColumn -> cols.add(dataGridColumn.createColumn()));
		Map<String, Object> args = new HashMap<>();
		args.put("columns", cols);
		clientViewProxy.preInvokeControlMethod(getKey(), "setColumns", args);
	}
	
	/**
	 * 创建系统列
	 */
	private void createSysInnerColumns(List<Map<String, Object>> cols) {
		Map<String, Object> col = createColumn("seq", new LocaleString(ZH_CN, ResManager.loadKDString("序号",
				"DataGrid_0", "bos-form-metadata", new Object[0])));
		// When showSeq is off the column is still sent, only marked invisible, so it keeps its
		// index slot.
		if(!isShowSeq()) {
			col.put("visible",false);
		}
		col.put("type", NUMBER_FIELD);
		col.put(IS_COL_PAGE_FIXED, true);
		cols.add(col);
	}
	
	/**
	 * The rk column is always invisible and always first, matching index 0 in getDataIndex and the
	 * first placeholder that DataGridRowBuilder puts in each row.
	 */
	private void createHiddenColumn(List<Map<String, Object>> cols) {
		String key = "rk";
		Map<String, Object> col = createColumn(key, new LocaleString(ZH_CN, key));
		col.put("visible", false);
		cols.add(col);
	}
	
	/**
	 * Every column map starts with dataIndex, header and a fixed width of 50; callers add other
	 * keys or override these.
	 */
	private Map<String, Object> createColumn(String key, LocaleString caption) {
		Map<String, Object> col = new HashMap<>();
		col.put("dataIndex", key);
		col.put("header", caption);
		col.put(WIDTH, 50);
		return col;
	}
	
	/**
	 * Can be called alone to resend rows without rebuilding columns, in which case it uses the
	 * column list from the last renderGridColumn.
	 */
	public void bindData() {
		Map<String, Object> meta = new HashMap<>();
		meta.put(DATA, getData());
		clientViewProxy.invokeControlMethod(getKey(), "setData", meta);
	}
	
	/**
	 * All bind-data listeners fill one shared event; after they run, postcols and rows are taken
	 * from that event and dataindex from the current columns. With no listeners, whatever the
	 * event holds by default is sent.
	 */
	public Map<String, Object> getData() {
		DataGridBindDataEvent event = new DataGridBindDataEvent(this, getDataGridColumns());
		for (DataGridBindDataListener listener : getBindDataListeners()) {
			listener.dataGridBindData(event);
		}
		Map<String, Object> data = new HashMap<>();
		data.put(POST_COLS, event.getPostCols());
		data.put(DATA_INDEX, getDataIndex());
		data.put(ROWS, event.getData());
		return data;
	}
	
	/**
	 * rk maps to 0, seq to 1, and the columns take positions from 2 in list order. With duplicate
	 * keys the later position wins: keys a, a give {a:3}.
	 */
	private Map<String, Integer> getDataIndex() {
		Map<String, Integer> dataIndex = new HashMap<>(16);
		dataIndex.put("rk", 0);
		dataIndex.put("seq", 1);
		int i = 2;
		for (DataGridColumn dataGridColumn : getDataGridColumns()) {
			dataIndex.put(dataGridColumn.getKey(), i);
			i++;
		}
		return dataIndex;
	}


	@KSMethod
	@SdkInternal
	public void itemClick(int rowKey, List<Object> postRowData, String id, String operationKey) {
		ItemClickEvent evt = new ItemClickEvent(this, id, operationKey);
		DataGridSelectedRow selectedRow = new DataGridSelectedRow(rowKey, postRowData);
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("selectedRow", selectedRow);
		evt.setParamsMap(paramsMap);
		for (ItemClickListener l : itemClickListeners) {
			l.itemClick(evt);
		}
	}
	
	
	/**
	 * 某行选中
	 * @param rowKey 行号（数据角标）
	 * @param postRowData 行数据
	 */
	public void addRowSelection(int rowKey, List<Object> postRowData) {
		// The four selection methods differ only in the RowSelectAct they pass; the per-row ones
		// also attach a DataGridSelectedRow.
		DataGridSelectedRow selectedRow = new DataGridSelectedRow(rowKey, postRowData);
		DataGridSelectRowEvent event = new DataGridSelectRowEvent(this, selectedRow, RowSelectAct.ADD_ROW);
		fireDataGridSelectRowEvent(event);
	}
	
	public void clearRowSelection(int rowKey, List<Object> postRowData) {
		DataGridSelectedRow selectedRow = new DataGridSelectedRow(rowKey, postRowData);
		DataGridSelectRowEvent event = new DataGridSelectRowEvent(this, selectedRow, RowSelectAct.CLEAR_ROW);
		fireDataGridSelectRowEvent(event);
	}
	
	public void selectPageAllRows() {
		// Page-wide acts build the event without any row attached.
		DataGridSelectRowEvent event = new DataGridSelectRowEvent(this, RowSelectAct.SELECT_ALL);
		fireDataGridSelectRowEvent(event);
	}
	
	public void clearPageSelection() {
		DataGridSelectRowEvent event = new DataGridSelectRowEvent(this, RowSelectAct.CLEAR_ALL);
		fireDataGridSelectRowEvent(event);
	}
	
	/**
	 * Listeners run synchronously in registration order; an exception thrown by one stops the
	 * remaining listeners from running.
	 */
	private void fireDataGridSelectRowEvent(DataGridSelectRowEvent e) {
		for (DataGridSelectRowListener listener : selectRowListeners) {
			listener.dataGridSelectRow(e);
		}
	}
}
