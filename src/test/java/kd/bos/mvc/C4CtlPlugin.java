/*
 * Registers this one plugin instance as the listener of the upload button, tree, designers, script
 * editor, data grid, tab and chart of form c4_ctl. Each handler turns its event's arguments into
 * text in the page cache, so tests read back by key what the server delivered. A later event of
 * the same kind overwrites the earlier entry, so only the latest call stays visible. Five handlers
 * also act on the event: upload may cancel, beforeBindData fills the chart, dataGridBindData adds
 * two rows, tabBatchClose forces the close, and the chart click casts its event.
 */
package kd.bos.mvc;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.Chart;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.DataModelDesigner;
import kd.bos.form.control.DesignerBarListener;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.KFlowDesigner;
import kd.bos.form.control.KingScriptEdit;
import kd.bos.form.control.KingScriptEditorListener;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.DesignerBarEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.KingScriptEditorEvent;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.control.events.TabBatchCloseEvent;
import kd.bos.form.control.events.TabBatchCloseListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeViewListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.control.events.datamodel.TableClickEvent;
import kd.bos.form.control.events.datamodel.TableClickListener;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.control.grid.DataGridRow;
import kd.bos.form.control.grid.DataGridRowBuilder;
import kd.bos.form.control.grid.DataGridSelectedRow;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;
import kd.bos.form.control.grid.events.DataGridSelectRowEvent;
import kd.bos.form.control.grid.events.DataGridSelectRowListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Test plugin of form c4_ctl: listens to the control events of jobs C2-C10 and writes what it got
 * into the page cache under "c4.&lt;event&gt;"; builds the chart and the data grid rows.
 */
public class C4CtlPlugin extends AbstractFormPlugin implements UploadListener, TreeNodeClickListener,
		TreeNodeCheckListener, TreeNodeDragListener, TreeViewListener, PropertyListener, DesignerBarListener,
		TableClickListener, KingScriptEditorListener, DataGridBindDataListener, DataGridSelectRowListener,
		ItemClickListener, TabSelectListener, TabBatchCloseListener, ClickListener {

	/**
	 * Arrays.toString renders the varargs as "[a, b, c]", with nested lists in their own toString
	 * form and nulls as "null". For example an upload with key btnupload, urls [c4/a.txt] and
	 * names [c4a.txt] is stored as "[btnupload, [c4/a.txt], [c4a.txt]]" under "c4.upload".
	 */
	private void log(String event, Object... values) {
		getPageCache().put("c4." + event, Arrays.toString(values));
	}

	/**
	 * Looks each control up by key; the casts and typed locals require the controls under these
	 * keys to have these types. The data grid and the tab both feed itemClick, so that one handler
	 * serves operation-column clicks as well as tab menu clicks.
	 */
	@Override
	public void registerListener(EventObject e) {
		((Button) getView().getControl("btnupload")).addUploadListener(this);
		TreeView tree = getView().getControl("treeview");
		tree.addTreeNodeClickListener(this);
		tree.addTreeNodeCheckListener(this);
		tree.addTreeNodeDragListener(this);
		tree.addTreeViewListener(this);
		((FormDesigner) getView().getControl("designer")).addPropertyButtonClickListener(this);
		((KFlowDesigner) getView().getControl("kflow")).addBarListener(this);
		// The data-model designer shares the bar listener with the process designer and also gets
		// table clicks.
		DataModelDesigner dm = getView().getControl("dmdesigner");
		dm.addBarListener(this);
		dm.addTableClickListeners(this);
		((KingScriptEdit) getView().getControl("codeedit")).addScriptEditorListener(this);
		DataGrid grid = getView().getControl("datagrid");
		grid.addBindDataListener(this);
		grid.addSelectRowListener(this);
		grid.addItemClickListener(this);
		Tab tab = getView().getControl("tabap");
		tab.addTabSelectListener(this);
		tab.addTabBatchCloseListener(this);
		tab.addItemClickListener(this);
		((Chart) getView().getControl("chart")).addClickListener(this);
	}

	/**
	 * Runs before binding, so the axes and series go out with the bind: two category labels on x,
	 * a value axis on y, and a bar series whose two values line up with the labels by position.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		Chart chart = getView().getControl("chart");
		chart.createXAxis("month", AxisType.category).setPropValue("data", Arrays.asList("Jan", "Feb"));
		chart.createYAxis("amount", AxisType.value);
		chart.createBarSeries("sales").setPropValue("data", Arrays.asList(5, 7));
	}

	/**
	 * The callback key is the control key, btnupload here. Cancel is set on every call, true only
	 * when some posted file is named cancel.txt, so that file never gets bound as an attachment.
	 */
	@Override
	public void upload(UploadEvent evt) {
		log("upload", evt.getCallbackKey(), Arrays.asList(evt.getUrls()), Arrays.asList(evt.getNames()));
		evt.setCancel(Arrays.asList(evt.getNames()).contains("cancel.txt"));
	}

	@Override
	public void afterUpload(UploadEvent evt) {
		log("afterUpload", evt.getCallbackKey());
	}

	/**
	 * The removed attachment arrives as a map, and only its name is logged.
	 */
	@Override
	public void remove(UploadEvent evt) {
		log("remove", evt.getAttach().get("name"));
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		log("treeNodeClick", e.getParentNodeId(), e.getNodeId());
	}

	@Override
	public void treeNodeCheck(TreeNodeCheckEvent e) {
		log("treeNodeCheck", e.getNodeId(), e.getChecked());
	}

	@Override
	public void treeNodeDragged(TreeNodeDragEvent e) {
		// Receives node, old parent and new parent in that order.
		log("treeNodeDragged", e.getNodeId(), e.getFromParentId(), e.getToParentId());
	}

	/**
	 * Both lists are logged as given, expanded nodes first.
	 */
	@Override
	public void changeFoldingStatus(List<String> expandNodes, List<String> collapseNodes) {
		log("folding", expandNodes, collapseNodes);
	}

	@Override
	public void click(PropertyEvent e) {
		log("propertyClick", e.getItemId(), e.getPropertyName(), e.getParam());
	}

	@Override
	public void designerBarClick(DesignerBarEvent e) {
		log("designerBarClick", e.getActionId(), e.getBarItemKey(), e.getParam());
	}

	@Override
	public void tableClick(TableClickEvent e) {
		log("tableClick", e.getParam());
	}

	@Override
	public void codeEditorAction(KingScriptEditorEvent e) {
		log("codeEditorAction", e.getKey(), e.getParam());
	}

	/**
	 * Builds one row per name from the columns the grid supplies. rk takes the current row count
	 * before the add, so Alice gets 0 and Bob gets 1; columns left unset stay null, as seq does.
	 * Adding name to the post columns makes it appear under postcols in the setData payload.
	 */
	@Override
	public void dataGridBindData(DataGridBindDataEvent evt) {
		DataGridRowBuilder builder = new DataGridRowBuilder(evt.getDataGridColumns());
		for (String name : new String[] { "Alice", "Bob" }) {
			// A fresh row each pass, so the two names do not share values; row.get() yields the
			// value array that is added.
			DataGridRow row = builder.buildRow();
			row.setValue("rk", evt.getData().size());
			row.setValue("name", name);
			evt.getData().add(row.get());
		}
		evt.getPostCols().add("name");
	}

	/**
	 * The selected row is absent for actions such as clearing all, so null is logged instead of
	 * row data.
	 */
	@Override
	public void dataGridSelectRow(DataGridSelectRowEvent e) {
		log("selectRow", e.getRowSelectAct(), e.getSelectedRow() == null ? null : e.getSelectedRow().getRowData());
	}

	/**
	 * A tab menu click brings no selected row, so the last logged value is null; a grid
	 * operation-column click carries a DataGridSelectedRow under "selectedRow", whose row key is
	 * logged.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		Object row = evt.getParamsMap() == null ? null : evt.getParamsMap().get("selectedRow");
		log("itemClick", evt.getItemKey(), evt.getOperationKey(), row == null ? null : ((DataGridSelectedRow) row).getRowKey());
	}

	@Override
	public void tabSelected(TabSelectEvent e) {
		log("tabSelected", e.getTabKey());
	}

	/**
	 * Marks every batch close as forced, without logging.
	 */
	@Override
	public void tabBatchClose(TabBatchCloseEvent e) {
		e.setForce(true);
	}

	/**
	 * The chart is the only control registered for this ClickListener, so the event is cast to
	 * ChartClickEvent; the data index comes from the event's args, the rest from the event itself.
	 */
	@Override
	public void click(EventObject evt) {
		ChartClickEvent e = (ChartClickEvent) evt;
		log("chartClick", e.getSeriesName(), e.getName(), e.getValue(), e.getArgs().getDataIndex());
	}
}
