/*
 * Buffers client-bound state for embedded sub-entry grids, with one state map per key kept in a
 * lookup map and, for queued states, in the order getControlsState returns. A sub-grid is
 * addressed by a cache key made of the grid key, "$$" and the parent row index, so rows under
 * different parent rows stay apart. setEntryProperty stores the whole "subdata" list and registers
 * each element under its cache key. setEntryFieldValue writes a cell into a buffered row list
 * found for that cache key, or failing that records it as a field state carrying the parent row as
 * "pr". resetActions clears all buffers.
 */
package kd.bos.form.control;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EmbedSubEntryViewProxy implements ControlViewProxy,Serializable {

	private static final long serialVersionUID = -7462947001060848450L;

	private static final Log log = LogFactory.getLog(ControlViewProxy.class);
	private static final String FIELDSTATES = "fieldstates";
	private static final String SPAN_TYPE_CLIENTVIEW = "EmbedSubEntryViewProxy";

	private static final String SPAN_PARAM_ACTION = "action";
	private static final String SPAN_PARAM_PARAMS = "params";
	private static final String SPAN_PARAM_KEY = "key";
	private static final String SPAN_PARAM_PROP = "property";
	private static final String SPAN_PARAM_ENTRYKEY = "entryKey";
	private static final String SPAN_PARAM_RESULT = "result";

	/**
	 * 嵌入表单的分录行键分隔符
	 */
	private static final String SEP = "$$";
	/**
	 * 控件状态集合
	 */
	private Map<String, Map<String, Object>> _dctControlsStates;
	/**
	 * 控件状态集合队列
	 */
	private List<Map<String, Object>> _controlsState;
	/**
	 * 表格数据行集合
	 */
	private Map<String, Map<Object, List<Object>>> _entryDataRows;
	/**
	 * 动作缓存代理
	 */
	private IClientViewProxy clientViewProxy;

	private IFormView formView;

	public EmbedSubEntryViewProxy(IClientViewProxy clientViewProxy) {
		this.clientViewProxy = clientViewProxy;
		resetActions();
	}

	/**
	 * Without formView, getCurrentEntryPr always returns null.
	 */
	public EmbedSubEntryViewProxy(IClientViewProxy clientViewProxy, IFormView formView) {
		this.clientViewProxy = clientViewProxy;
		this.formView = formView;
		resetActions();
	}

	/**
	 * 重置控件状态缓存
	 */
	@Override
	public final void resetActions() {
		// _entryDataRows is left null here and created lazily by getEntryRows.
		_controlsState = new ArrayList<>();
		_dctControlsStates = new HashMap<>();
		_entryDataRows = null;
	}

	/**
	 * v must be a list of maps, such as the list EmbedSubEntryGrid.bindPageData builds, or the
	 * cast below fails.
	 */
	public void setEntryProperty(String key, String property, Object v) {
		Map<String, Object> controlState = null;
		if ((controlState = _dctControlsStates.get(key)) == null) {
			controlState = new HashMap<>();
			controlState.put("k", key);
			_dctControlsStates.put(key, controlState);
			// 并将表格控件加入到控件状态集合队列中
			_controlsState.add(controlState);
		}
		// A repeated call overwrites the property on the existing state instead of queueing a
		// second one.
		controlState.put(property, v);

		List<Map<String, Object>> subdata = ((List<Map<String, Object>>) v);
		// Each element gets its own state under key$$i, holding it as "data". These states are put
		// only in the lookup map, not in the queue, and that is where getEntryRow looks. For
		// example, key "grid" with two parent rows registers "grid$$0" and "grid$$1", replacing
		// any earlier ones.
		for (int i = subdata.size() - 1; i >= 0; i--) {
			Map<String, Object> subControlState = new HashMap<>(10);

			subControlState.put("k", getCacheGridKey(key, i));
			_dctControlsStates.put(getCacheGridKey(key, i), subControlState);

			subControlState.put("data", subdata.get(i));
		}

		// Tracing runs only in realtime mode, and try-with-resources closes the span.
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryProperty")) {
				span.addTag(SPAN_PARAM_KEY, key);
				span.addTag(SPAN_PARAM_PROP, property);
				span.addLocaleTag(SPAN_PARAM_PARAMS, v);
			}
		}
	}

	/**
	 * 获取界面控件状态
	 * 
	 * @param key
	 * @return
	 */
	private Map<String, Object> getControlState(String key) {
		// For a key like "grid$$3", the new state reports "k" as "grid" and "pr" as 3. Keys
		// without "$$" keep "k" as given. A non-numeric suffix makes parseInt throw.
		Map<String, Object> controlState = null;
		if ((controlState = _dctControlsStates.get(key)) == null) {
			controlState = new HashMap<>();
			controlState.put("k", key);
			if (StringUtils.contains(key, SEP)) {
				final String[] split = StringUtils.split(key, SEP);
				controlState.put("k", split[0]);
				controlState.put("pr", Integer.parseInt(split[1]));
			}
			_dctControlsStates.put(key, controlState);
			// 并将表格控件加入到控件状态集合队列中
			_controlsState.add(controlState);
		}
		return controlState;
	}

	public void setEntryFieldValue(AbstractGrid grid, String key, int rowIndex, int parentRowIndex, Object v) {
		// Cell updates are dropped entirely while the grid is in the StopUpdateCell state.
		if (clientViewProxy.isState(grid.getKey(), "StopUpdateCell")) {
			return;
		}
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryFieldValue")) {
				span.addTag(SPAN_PARAM_ENTRYKEY, grid.getKey());
				span.addTag(SPAN_PARAM_KEY, key);
				span.addTag("row", String.valueOf(rowIndex));
				span.addLocaleTag("val", v);
			}
		}

		// The parent row index picks which sub-grid's buffer the value goes to.
		String cacheGridKey = getCacheGridKey(grid.getKey(), parentRowIndex);
		List<Object> rowData = getEntryRow(cacheGridKey, rowIndex);

		String lkey = key;
		Map<String, Integer> dataIndex = null;
		if (grid instanceof EntryGrid) {
			dataIndex = ((EntryGrid) grid).getDataIndex();
		}

		// With a buffered row and a column map, the value is written into that row at its column.
		// A field key missing from the map is only logged, not queued.
		if (rowData != null && dataIndex != null) {
			final Integer colIndex = dataIndex.get(lkey);
			if (colIndex != null) {
				rowData.set(colIndex, v);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("Key:").append(lkey).append(ResManager.loadKDString("无法找到,dataIndex中Key清单", "ClientViewProxy_0", "bos-form-mvc", new Object[0])).append("[");

				for (String keyStr : dataIndex.keySet()) {
					sb.append(keyStr).append(",");
				}
				sb.append("]");
				log.info(sb.toString());
			}
		} else {
			// Fallback: the value is stored as "v" on a field state that holds "k" and "r" under
			// the grid's cache key.
			clientViewProxy.queueActions();
			Map<String, Object> field = getEntryField(cacheGridKey, lkey, rowIndex);
			field.put("v", v);
		}
	}

	/**
	 * 获取分录字段状态
	 * 
	 * @param entryKey 表格
	 * @param fldKey   字段
	 * @param rowIndex 行
	 * @return
	 */
	private Map<String, Object> getEntryField(String entryKey, String fldKey, int rowIndex) {
		// Field states are cached by cache key, row and field, so a second write to the same cell
		// only replaces "v".
		String key = entryKey + "." + rowIndex + "." + fldKey;
		Map<String, Object> field = _dctControlsStates.get(key);
		if (field == null) {
			Map<String, Object> entry = getControlState(entryKey);

			if (!entry.containsKey(FIELDSTATES)) {
				entry.put(FIELDSTATES, new ArrayList<Map<String, Object>>());
			}
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> entryfieldStates = (List<Map<String, Object>>) entry.get(FIELDSTATES);
			field = new HashMap<>();
			field.put("k", fldKey);
			field.put("r", rowIndex);

			// The entry's "pr" moves onto the first field created under it and is removed from the
			// entry, so only that field carries the parent row.
			if (entry.containsKey("pr")) {
				field.put("pr", entry.remove("pr"));
			}

			_dctControlsStates.put(key, field);
			entryfieldStates.add(field);
		}
		return field;
	}

	private List<Object> getEntryRow(String entrykey, int rowIndex) {
		final Map<Object, List<Object>> entryRows = getEntryRows(entrykey);
		List<Object> row = null;

		// Rows cached in _entryDataRows are used first. Otherwise the "rows" list inside the
		// state's "data" map is searched.
		if ((row = entryRows.get(rowIndex)) != null) {
			return row;
		} else {
// 从_dctControlsStates中提取
			Map<String, Object> entryState = null;
			if ((entryState = _dctControlsStates.get(entrykey)) != null) {
				Object data = entryState.get("data");
				if (data != null) {
					Map<String, Object> objData = (Map<String, Object>) data;
					Object rowData = objData.get("rows");
					if (rowData != null) {
						List<Object> entryData = (List<Object>) rowData;

						// The bounds check compares rowIndex with the list size. Matching then
						// compares element 0 of each row, and rows that are null or empty are
						// skipped.
						if (rowIndex >= 0 && rowIndex < entryData.size()) {
							for (int i = 0; i < entryData.size(); i++) {
								List<Object> rowObj = entryData.get(i) == null ? null
										: (List<Object>) entryData.get(i);
								if (rowObj == null || rowObj.isEmpty())
									continue;
								int index = rowObj.get(0) == null ? -1 : (int) rowObj.get(0);
								if (rowIndex == index) {
									return rowObj;
								}
							}
							return null;
						}
					}
				}
			}
		}
		return null;
	}

	private Map<Object, List<Object>> getEntryRows(String entryKey) {
		HashMap<Object, List<Object>> entryRows = null;
		// The map is created on first use after resetActions, and each entry key gets its own
		// empty row map.
		if (this._entryDataRows == null) {
			this._entryDataRows = new HashMap<>();
		}
		if ((entryRows = (HashMap<Object, List<Object>>) this._entryDataRows.get(entryKey)) == null) {
			entryRows = new HashMap<>();
			this._entryDataRows.put(entryKey, entryRows);
		}
		return entryRows;
	}

	private String getCacheGridKey(String key, int parentRowIndex) {
		// For example, key "grid" and parent row 2 give "grid$$2", which getControlState splits
		// back into key and row.
		return key + SEP + parentRowIndex;
	}

	@Override
	public List<Map<String, Object>> getControlsState() {
		return _controlsState;
	}

	/**
	 * Looks up the form control by key and, for an EmbedSubEntryGrid, returns its parent current
	 * row. A missing formView, any exception thrown by the lookup, or another control type all
	 * yield null.
	 */
	public Integer getCurrentEntryPr(String key) {
		if (formView == null)
			return null;
		Control grid = null;
		try {
			grid = formView.getControl(key);
		} catch (Throwable e) {
		}
		if (grid instanceof EmbedSubEntryGrid) {
			return ((EmbedSubEntryGrid) grid).getCurrentEntryPr();
		}
		return null;
	}
}
