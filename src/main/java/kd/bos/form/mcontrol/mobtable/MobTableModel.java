package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.mcontrol.mobtable.events.IMobTablePackageDataHandlerListener;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * The default data behind a mobile table: the rows of an entry of the bill shown, packed by a package-data handler.
 */
@SdkPublic
public class MobTableModel implements IMobTableModel {

	private String entityId;

	private String entryKey;

	private String entityTypeId;

	private Object pkId;

	private MobTable control;

	private List<MobTableColumn> mobTableColumns = new ArrayList<>();

	private List<IMobTablePackageDataHandlerListener> mobTablePackageDataListeners = new ArrayList<>();

	private IMobTablePackageDataHandler mobTableDataProvider;

	/**
	 * The entity named by the table's data source.
	 */
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * The entry whose rows the table shows.
	 */
	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	/**
	 * The entity type of the form the table is on.
	 */
	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	/**
	 * The primary key of the bill whose entry is shown, or null for a bill not saved yet.
	 */
	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public void setControl(MobTable control) {
		this.control = control;
	}

	public void setMobTableColumns(List<MobTableColumn> mobTableColumns) {
		this.mobTableColumns = mobTableColumns;
	}

	public void setMobTablePackageDataListeners(List<IMobTablePackageDataHandlerListener> listeners) {
		this.mobTablePackageDataListeners = listeners == null ? new ArrayList<>() : listeners;
	}

	@Override
	public void setMobTableDataProvider(IMobTablePackageDataHandler mobTableDataProvider) {
		this.mobTableDataProvider = mobTableDataProvider;
	}

	/**
	 * Loads the rows with the package-data handler (one supplied by a listener, else the data
	 * provider, else the default handler), packs them, lets the handler compute the footer
	 * totals, and returns {dataindex, rowcount, rows} with the formats. Each row is
	 * [rk, fseq, column values..., cprop].
	 */
	@Override
	public MobTableData getData() {
		MobTablePackageDataHandlerArgs args = new MobTablePackageDataHandlerArgs();
		args.setEntityId(entityId);
		args.setEntryKey(entryKey);
		args.setEntityTypeId(entityTypeId);
		args.setPkId(pkId);
		args.setControl(control);
		args.setView(control == null ? null : control.getView());
		args.setMobTableColumns(mobTableColumns);
		IMobTablePackageDataHandler handler = getHandler(args);
		DynamicObjectCollection pageData = handler.getData(args);
		if (pageData == null) {
			pageData = new MobTablePackageDataHandler().getData(args);
		}
		args.setPageData(pageData == null ? new DynamicObjectCollection() : pageData);
		MobTableHandleResult result = handler.handleData(args);
		handler.handleSummary(args);

		List<Object> rows = new ArrayList<>();
		if (result != null && result.getMobTableRowDataList() != null) {
			for (MobTableRowData rowData : result.getMobTableRowDataList()) {
				List<Object> row = rowData.getRow();
				row.add(rowData.getCpropMap());
				rows.add(row);
			}
		}
		Map<String, Object> data = new HashMap<>();
		data.put("dataindex", getDataIndex());
		data.put("rowcount", rows.size());
		data.put("rows", rows);
		MobTableData mobTableData = new MobTableData();
		mobTableData.setData(data);
		if (result != null && result.getFmtInfo() != null) {
			mobTableData.setFmtInfo(result.getFmtInfo());
		}
		return mobTableData;
	}

	private IMobTablePackageDataHandler getHandler(MobTablePackageDataHandlerArgs args) {
		for (IMobTablePackageDataHandlerListener listener : mobTablePackageDataListeners) {
			IMobTablePackageDataHandler handler = listener.createPackageDataHandler(args);
			if (handler != null) {
				return handler;
			}
		}
		return mobTableDataProvider != null ? mobTableDataProvider : new MobTablePackageDataHandler();
	}

	private Map<String, Integer> getDataIndex() {
		Map<String, Integer> dataIndex = new LinkedHashMap<>();
		dataIndex.put("rk", 0);
		dataIndex.put("fseq", 1);
		int i = 2;
		for (MobTableColumn column : mobTableColumns) {
			dataIndex.put(column.getFieldKey().replace(".", "_"), i++);
		}
		dataIndex.put("cprop", i);
		return dataIndex;
	}
}
