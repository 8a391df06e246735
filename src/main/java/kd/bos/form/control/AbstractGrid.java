package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * Base of the grids bound to an entry of the data model (entry grids, card entries). It keeps the
 * grid's page state (page size and index, selected and focused rows, client filter) in the page
 * cache so it outlives one request, sends row selection to the client, takes the posted cell
 * values and state, and holds the grid metadata (page rows, split paging, frozen and initially
 * shown columns).
 */
@SdkPublic
public abstract class AbstractGrid extends Container {

	/**
	 * Page size used until the metadata or the user sets another one.
	 */
	private static final int DEFAULT_PAGE_ROWS = 100;

	/**
	 * Key of the posted cell values inside a posted state map: a list of {r, k, v[, pr]}.
	 */
	private static final String POSTED_CELLS = "fieldstates";

	private int pageRow = DEFAULT_PAGE_ROWS;

	private String maxPageRow;

	private boolean splitPage;

	private boolean showGridConfig;

	private List<Map<String, String>> freezeList = new ArrayList<>();

	private List<Map<String, String>> initField = new ArrayList<>();

	/**
	 * Grid state used while the control has no view (no page cache to keep it in).
	 */
	private Map<String, Object> detachedState;

	/**
	 * The key of the entry (collection property) the grid shows.
	 */
	public abstract String getEntryKey();

	/**
	 * The page size the grid was designed with.
	 */
	@SimplePropertyAttribute
	public int getDefaultPageRow() {
		return pageRow;
	}

	public void setDefaultPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	/**
	 * The number of rows per page currently in force (the grid state's page size).
	 */
	@KSMethod
	public int getPageRow() {
		return getEntryState().getPageRows();
	}

	/**
	 * The largest page size a user may choose, or blank for no limit.
	 */
	@SimplePropertyAttribute
	public String getMaxPageRow() {
		return maxPageRow;
	}

	public void setMaxPageRow(String maxPageRow) {
		this.maxPageRow = maxPageRow;
	}

	/**
	 * Whether the entry is always shown page by page.
	 */
	@SimplePropertyAttribute
	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	/**
	 * Whether the user may configure the grid's columns.
	 */
	@SimplePropertyAttribute
	public boolean isShowGridConfig() {
		return showGridConfig;
	}

	public void setShowGridConfig(boolean showGridConfig) {
		this.showGridConfig = showGridConfig;
	}

	/**
	 * The frozen columns: maps with "freezelistkey", "isfreeze" and "isfreezer".
	 */
	@SimplePropertyAttribute
	public List<Map<String, String>> getFreezeList() {
		return freezeList;
	}

	public void setFreezeList(List<Map<String, String>> freezeList) {
		this.freezeList = freezeList == null ? new ArrayList<>() : freezeList;
	}

	/**
	 * The columns shown at first: maps with "fieldkey" and "isvisible".
	 */
	@SimplePropertyAttribute
	public List<Map<String, String>> getInitField() {
		return initField;
	}

	public void setInitField(List<Map<String, String>> initField) {
		this.initField = initField == null ? new ArrayList<>() : initField;
	}

	/**
	 * The grid's page state, read from the page cache of the view. Changes made through it are
	 * written back at once.
	 */
	@KSMethod
	public GridState getEntryState() {
		IPageCache pageCache = view == null ? null : view.getPageCache();
		if (pageCache == null) {
			if (detachedState == null) {
				detachedState = new HashMap<>();
			}
			Map<String, Object> detached = detachedState;
			return new GridState(getKey(), detached, getDefaultPageRow(), s -> {
				detached.clear();
				detached.putAll(s);
			});
		}
		String cacheKey = getKey() + ".gridstate";
		String json = pageCache.get(cacheKey);
		Map<String, Object> state = null;
		if (json != null && !json.isEmpty()) {
			state = SerializationUtils.fromJsonString(json, Map.class);
		}
		if (state == null) {
			state = new HashMap<>();
		}
		return new GridState(getKey(), state, getDefaultPageRow(),
				s -> pageCache.put(cacheKey, SerializationUtils.toJsonString(s)));
	}

	/**
	 * Whether row selection is currently suppressed; a plain grid never suppresses it.
	 */
	public boolean isStopSelectRow() {
		return false;
	}

	/**
	 * Changes the page size, goes back to page 1 and reports the new pager position.
	 */
	@KSMethod
	public void setPageRows(int rows) {
		GridState state = getEntryState();
		state.setPageRows(rows);
		state.setCurrentPageIndex(1);
		firePagerClick(1, rows);
	}

	/**
	 * Records the pager position the user moved to in the grid state.
	 */
	protected void firePagerClick(int pageIndex, int pageRows) {
		GridState state = getEntryState();
		state.setCurrentPageIndex(pageIndex);
		state.setPageRows(pageRows);
	}

	/**
	 * Selects one row and gives it the focus; -1 clears the selection.
	 */
	@KSMethod
	public void selectRows(int rowIndex) {
		selectRows(rowIndex, false);
	}

	/**
	 * Selects one row and gives it the focus; with forceRefocus the focus change is raised even
	 * when the row already had the focus.
	 */
	@KSMethod
	public void selectRows(int rowIndex, boolean forceRefocus) {
		selectRows(rowIndex < 0 ? new int[0] : new int[] {rowIndex}, rowIndex, forceRefocus);
	}

	/**
	 * Records the selected rows and the focus row in the grid state, sends them to the client and
	 * raises {@link #focusedRowChanged(int, int)} when the focus moves (or when forced).
	 */
	protected void selectRows(int[] rowIndexes, int focusRowIndex, boolean forceRefocus) {
		if (isStopSelectRow()) {
			return;
		}
		GridState state = getEntryState();
		int oldFocusRow = state.getFocusRow();
		List<Object> rows = new ArrayList<>(rowIndexes.length);
		for (int row : rowIndexes) {
			rows.add(row);
		}
		state.getState().put(GridState.SEL_ROWS, rows);
		state.getState().put(GridState.FOCUS_ROW, focusRowIndex);
		if (clientViewProxy != null) {
			clientViewProxy.selectRows(getKey(), rowIndexes, focusRowIndex);
		}
		if (forceRefocus || oldFocusRow != focusRowIndex) {
			focusedRowChanged(focusRowIndex, oldFocusRow);
		}
	}

	/**
	 * The focus moved from oldRow to newRow: the entry's current row in the model follows it.
	 */
	protected void focusedRowChanged(int newRow, int oldRow) {
		IDataModel model = getModel();
		if (model != null && newRow >= 0) {
			model.setEntryCurrentRowIndex(getEntryKey(), newRow);
		}
	}

	/**
	 * The number of selected rows to show, never more than the entry has.
	 */
	protected int getSelectedRowsCount(int selectedCount) {
		IDataModel model = getModel();
		if (model == null) {
			return selectedCount;
		}
		return Math.min(selectedCount, model.getEntryRowCount(getEntryKey()));
	}

	/**
	 * Sends custom properties of one row to the client: the value holds them by name (the named
	 * property among them).
	 */
	public void setCustomProperties(String propName, int rowIndex, Map<String, Object> value) {
		clientViewProxy.invokeControlMethod(getKey(), "setCustomProperties", rowIndex, value);
	}

	/**
	 * Marks the column of field control {@code key} as must-input or not.
	 */
	@KSMethod
	public void setMustInput(String key, boolean mustInp) {
		clientViewProxy.invokeControlMethod(getKey(), "setColEditorProp", key, "mi", mustInp);
	}

	/**
	 * An item of a row (an operation of the row) was clicked: the item click listeners are told,
	 * unless one of them cancels in beforeItemClick. The row key goes in the event's parameters.
	 */
	public void itemClick(String rowKey, String itemKey) {
		BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, null);
		for (ItemClickListener listener : itemClickListeners) {
			listener.beforeItemClick(before);
		}
		if (before.isCancel()) {
			return;
		}
		ItemClickEvent evt = new ItemClickEvent(this, itemKey, null);
		Map<String, Object> params = new HashMap<>(1);
		params.put("rowKey", rowKey);
		evt.setParamsMap(params);
		for (ItemClickListener listener : itemClickListeners) {
			listener.itemClick(evt);
		}
	}

	/**
	 * The rows a client that loads more rows at its end (card lists) appends; the plain grid has
	 * none of its own.
	 */
	protected List<Object> getAppendRows() {
		return new ArrayList<>(0);
	}

	/**
	 * The client asks for more rows at its end (the next cards of a card entry): the grid moves
	 * to its next page and sends that page's rows to be appended. Past the last row no row is
	 * sent and the page stays.
	 */
	public void loadMoreRows() {
		GridState state = getEntryState();
		int pageIndex = state.getCurrentPageIndex();
		state.setCurrentPageIndex(pageIndex + 1);
		List<Object> rows = getAppendRows();
		if (rows.isEmpty()) {
			state.setCurrentPageIndex(pageIndex);
		}
		clientViewProxy.invokeControlMethod(getKey(), "appendRows", rows);
	}

	/**
	 * Takes what the client posted for the grid: a list of changed cells {r, k, v[, pr]}, or a
	 * state map (selected rows, focus row, page, filter ...) that may carry changed cells under
	 * "fieldstates". Cell values go to the field control of the column; a focus move raises
	 * {@link #focusedRowChanged(int, int)}.
	 */
	@Override
	public void postBack(Object value) {
		if (value instanceof Collection) {
			postCells((Collection<?>) value);
			return;
		}
		if (!(value instanceof Map)) {
			super.postBack(value);
			return;
		}
		Map<?, ?> posted = (Map<?, ?>) value;
		GridState state = getEntryState();
		int oldFocusRow = state.getFocusRow();
		for (Map.Entry<?, ?> entry : posted.entrySet()) {
			String name = String.valueOf(entry.getKey());
			if (!POSTED_CELLS.equals(name) && !"pr".equals(name)) {
				state.getState().put(name, entry.getValue());
			}
		}
		Object cells = posted.get(POSTED_CELLS);
		if (cells instanceof Collection) {
			postCells((Collection<?>) cells);
		}
		int newFocusRow = state.getFocusRow();
		if (posted.containsKey(GridState.FOCUS_ROW) && newFocusRow != oldFocusRow && !isStopSelectRow()) {
			focusedRowChanged(newFocusRow, oldFocusRow);
		}
	}

	private void postCells(Collection<?> cells) {
		for (Object cell : cells) {
			if (!(cell instanceof Map)) {
				continue;
			}
			Map<?, ?> cellMap = (Map<?, ?>) cell;
			Object fieldKey = cellMap.get("k");
			FieldEdit edit = fieldKey == null ? null : findFieldEdit(getItems(), fieldKey.toString());
			if (edit == null) {
				continue;
			}
			int row = toInt(cellMap.get("r"), -1);
			int parentRow = toInt(cellMap.get("pr"), -1);
			edit.postBack(cellMap.get("v"), row, parentRow);
		}
	}

	private static FieldEdit findFieldEdit(List<Control> controls, String key) {
		for (Control control : controls) {
			if (control instanceof FieldEdit && key.equals(control.getKey())) {
				return (FieldEdit) control;
			}
			if (control instanceof Container && !(control instanceof AbstractGrid)) {
				FieldEdit found = findFieldEdit(((Container) control).getItems(), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String && !((String) value).trim().isEmpty()) {
			return Integer.parseInt(((String) value).trim());
		}
		return defaultValue;
	}

	/**
	 * The page state of a grid: page size and index, selected rows and focus row, the client's
	 * filter state and view type. It wraps a map that is written back (to the page cache) each
	 * time it changes.
	 */
	@SdkPublic
	public static class GridState {

		static final String PAGE_ROWS = "pageRows";
		static final String PAGE_INDEX = "pageIndex";
		static final String MAX_PAGE_SIZE = "maxPageSize";
		static final String SEL_ROWS = "selRows";
		static final String FOCUS_ROW = "focusRow";
		static final String ENTRY_FILTER = "entryFilter";
		static final String ENTRY_FILTER_STATUS = "entryFilterStatus";
		static final String VIEW_TYPE = "viewType";

		private final String key;

		private final StateMap state;

		private final int defaultPageRows;

		/**
		 * A detached state, not written anywhere.
		 */
		public GridState(String key, Map<String, Object> state) {
			this(key, state, DEFAULT_PAGE_ROWS, null);
		}

		GridState(String key, Map<String, Object> state, int defaultPageRows,
				java.util.function.Consumer<Map<String, Object>> saver) {
			this.key = key;
			this.defaultPageRows = defaultPageRows > 0 ? defaultPageRows : DEFAULT_PAGE_ROWS;
			this.state = new StateMap(state, saver);
		}

		public String getKey() {
			return key;
		}

		/**
		 * The live state map; puts and removes are written back.
		 */
		public Map<String, Object> getState() {
			return state;
		}

		/**
		 * Rows per page, never more than the maximum page size when one is set.
		 */
		public Integer getPageRows() {
			int rows = toInt(state.get(PAGE_ROWS), defaultPageRows);
			if (rows <= 0) {
				rows = defaultPageRows;
			}
			int max = toInt(state.get(MAX_PAGE_SIZE), 0);
			if (max > 0 && rows > max) {
				rows = max;
			}
			return rows;
		}

		public void setPageRows(Integer pageRows) {
			state.put(PAGE_ROWS, pageRows);
		}

		/**
		 * The current page, counted from 1.
		 */
		public int getCurrentPageIndex() {
			return toInt(state.get(PAGE_INDEX), 1);
		}

		public void setCurrentPageIndex(int pageIndex) {
			state.put(PAGE_INDEX, pageIndex);
		}

		/**
		 * Caps the page size the client may ask for.
		 */
		public void setMaxPageSize(int maxPageSize) {
			if (toInt(state.get(MAX_PAGE_SIZE), 0) != maxPageSize) {
				state.put(MAX_PAGE_SIZE, maxPageSize);
			}
		}

		/**
		 * The selected row indexes (empty when none).
		 */
		public int[] getSelectedRows() {
			Object rows = state.get(SEL_ROWS);
			if (rows instanceof int[]) {
				return ((int[]) rows).clone();
			}
			List<Object> list = new ArrayList<>();
			if (rows instanceof Object[]) {
				for (Object row : (Object[]) rows) {
					list.add(row);
				}
			} else if (rows instanceof Collection) {
				list.addAll((Collection<?>) rows);
			}
			int[] result = new int[list.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = toInt(list.get(i), -1);
			}
			return result;
		}

		/**
		 * The focus row, or -1 when no row has the focus.
		 */
		public int getFocusRow() {
			return toInt(state.get(FOCUS_ROW), -1);
		}

		/**
		 * The client filter state ("entryFilterChanged", "filterRowIndexs"); a new empty map when
		 * none was stored. Store changes with {@link #setEntryFilter(Map)}.
		 */
		@SuppressWarnings("unchecked")
		public Map<String, Object> getEntryFilter() {
			Object filter = state.get(ENTRY_FILTER);
			return filter instanceof Map ? new HashMap<>((Map<String, Object>) filter) : new HashMap<>();
		}

		public void setEntryFilter(Map<String, Object> entryFilter) {
			state.put(ENTRY_FILTER, entryFilter);
		}

		/**
		 * The client filter status ("hasFilter"); a new empty map when none was stored. Store
		 * changes with {@link #setEntryFilterStatus(Map)}.
		 */
		@SuppressWarnings("unchecked")
		public Map<String, Object> getEntryFilterStatus() {
			Object status = state.get(ENTRY_FILTER_STATUS);
			return status instanceof Map ? new HashMap<>((Map<String, Object>) status) : new HashMap<>();
		}

		public void setEntryFilterStatus(Map<String, Object> entryFilterStatus) {
			state.put(ENTRY_FILTER_STATUS, entryFilterStatus);
		}

		/**
		 * The view type the client shows the entry in, or null when it never said.
		 */
		public EntryViewType getEntryViewType() {
			Object value = state.get(VIEW_TYPE);
			return value == null ? null : EntryViewType.fromValue(value.toString());
		}
	}

	/**
	 * A state map that hands itself to a saver after every change.
	 */
	private static class StateMap extends HashMap<String, Object> {

		private static final long serialVersionUID = 1L;

		private final transient java.util.function.Consumer<Map<String, Object>> saver;

		StateMap(Map<String, Object> initial, java.util.function.Consumer<Map<String, Object>> saver) {
			super(initial);
			this.saver = saver;
		}

		@Override
		public Object put(String key, Object value) {
			Object old = super.put(key, value);
			save();
			return old;
		}

		@Override
		public void putAll(Map<? extends String, ?> m) {
			super.putAll(m);
			save();
		}

		@Override
		public Object remove(Object key) {
			Object old = super.remove(key);
			save();
			return old;
		}

		@Override
		public void clear() {
			super.clear();
			save();
		}

		private void save() {
			if (saver != null) {
				saver.accept(new HashMap<>(this));
			}
		}
	}
}
