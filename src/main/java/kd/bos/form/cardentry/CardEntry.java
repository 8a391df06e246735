/*
 * Card-style entry grid control that builds card bind data for the current page, keeps sub-entry
 * grids in step with the parent rows and forwards client actions to the view. getAppendRows works
 * out a row window from the paging state and fires Initialized form rules over those rows. It then
 * turns each row into bind values with number-format info and lets bind-entry listeners see the
 * assembled map before returning its rows. Other methods turn visibility, lock, must-input,
 * selection and long-press settings into calls on clientViewProxy. Pull-refresh listeners sit in a
 * lazily created list that refreshData notifies.
 */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CardEntry extends EntryGrid {

	/**
	 * Created on the first addPullRefreshlisteners call and null until then; refreshData treats
	 * null as having no listeners.
	 */
	private List<PullRefreshListener> pullRefreshlisteners;

	/** CardEntry客户端操作区操作的处理事件，执行传入的操作 */
	@Override
	public void itemClick(String rowKey, String itemKey) {
		getView().invokeOperation(itemKey);
	}

	/**
	 * 给对应列表绑定对应数据；如果当前分录存在嵌入子分录，则同时为子分录绑定数据
	 */
	@SdkInternal
	@Override
	public void bindData(BindingContext bctx) {
		// The parent grid binds first, then embedded sub-entry grids bind with the same context;
		// other sub-entry controls are refreshed in focusedRowChanged instead.
		super.bindData(bctx);
		if (this.getSubEntryGrids() == null)
			return;
		for (String subEntryKey : this.getSubEntryGrids()) {
			final Control ctl = this.getView().getControl(subEntryKey);
			if (ctl instanceof EmbedSubEntryGrid)
				ctl.bindData(bctx);
		}
	}

	/**
	 * 焦点行变化时，刷新非嵌入式的子分录
	 */
	@Override
	protected void focusedRowChanged(int row, int previousRow) {
		if (this.getSubEntryGrids() == null)
			return;
		for (String subEntryKey : this.getSubEntryGrids()) {
			Control control = this.getView().getControl(subEntryKey);
			if (control instanceof EmbedSubEntryGrid)
				continue;// 嵌入子分录(EmbedSubEntryGrid)在绑定父分录数据时会绑定子分录的数据
			// Only non-embedded sub-entry controls reach this line, and each one is refreshed on
			// every focus change.
			this.getView().updateView(subEntryKey);
		}
	}

	/**
	 * 根据分页状态读取当前页的分录行数据，生成卡片绑定数据
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List<Object> getAppendRows() {
		Boolean needPaged = isNeedPaged();// 是否需要分页 true需要 false不需要
		AbstractGrid.GridState gridState = getEntryState();
		int startRowIndex = 0;// 读取开始索引
		int endRowIndex = 0;// 读取结束索引
		int pageCount = 0;// 总页数
		int rowCount = this.getRowCount();
		if (needPaged) {
			// Page count rounds up: 25 rows with 10 page rows gives 2 + 1 = 3 pages. Without
			// paging it stays 0 and the whole entry is read.
			pageCount = rowCount / gridState.getPageRows() + (rowCount % gridState.getPageRows() > 0 ? 1 : 0);
			// The page index is 1-based, so page 3 with 10 page rows starts at row 20.
			startRowIndex = (gridState.getCurrentPageIndex() - 1) * gridState.getPageRows();
			// The end uses getPageRow() and is capped at the row count: with 25 rows, start 20 and
			// a page size of 10, end is min(30, 25) = 25.
			endRowIndex = Math.min(startRowIndex + this.getPageRow(), rowCount);
			// If the page lies past the data (page 4 gives start 30 and end 25), end is raised to
			// start so the window is empty rather than negative.
			endRowIndex = startRowIndex > endRowIndex ? startRowIndex : endRowIndex;

		} else {
			endRowIndex = rowCount;
		}
		List<RowDataEntity> objs = new ArrayList<RowDataEntity>();// 需要绑定到卡片中的数据

		List<Object> rows = new ArrayList<Object>();
		DynamicObject[] dataEntitys;

		dataEntitys = getEntryDataEntities(startRowIndex, endRowIndex);

		if (dataEntitys != null && dataEntitys.length > 0) {
			// Flex metadata is sent only when the window holds rows; an empty window sends none
			// and leaves rows empty.
			Map<String, Object> flexMeta = getFlexInfo(dataEntitys);
			clientViewProxy.setEntryProperty(getKey(), "flexMeta", flexMeta);
			IDataEntityType entityType = dataEntitys[0].getDataEntityType();
			// Each RowDataEntity keeps the absolute entry index (offset plus start), not the
			// card's position in the window.
			for (int rowIndex = 0; rowIndex < endRowIndex - startRowIndex; rowIndex++) {
				objs.add(new RowDataEntity(rowIndex + startRowIndex, dataEntitys[rowIndex]));
			}
			// The Initialized rules run over the whole window before any row is turned into bind
			// values below.
			RuleContainer<FormRuleExecuteContext> ruleContaiber = (RuleContainer<FormRuleExecuteContext>) view
					.getService(RuleContainer.class);
			// raise initialized
			ruleContaiber.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType),
					new FormRuleExecuteContext(this.view));

			for (RowDataEntity obj : objs) {
				BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex());
				rows.add(this.getRowBindValue(bindCtx));
				setNumFmtInfo(obj);

			}
		}
		// Carries paging state together with the rows; rowcount and datacount both hold the full
		// entry row count, not the window size.
		Map<String, Object> data = new HashMap<>();
		data.put("rowcount", rowCount);
		data.put("rows", rows);
		data.put("pagerows", gridState.getPageRows());
		data.put("pageindex", gridState.getCurrentPageIndex());
		data.put("isSplitPage", needPaged);
		data.put("pagecount", pageCount);
		data.put("datacount", rowCount);
		data.put("dataindex", this.getDataIndex());
		this.fireBindEntryGridDataEvent(objs, data, startRowIndex);
		// Rows are read back from the map after the bind event, so whatever sits under "rows" once
		// listeners return is what this method returns.
		return (List<Object>) data.get("rows");

	}

	/** 设置数字型列表字段的格式信息，货币取货币精度，数量取数量精度 */
	private void setNumFmtInfo(RowDataEntity rowObj) {
		// Only currency and unit properties whose value on this row is non-null are handled.
		EntryProp entryProp = (EntryProp) (this.getModel().getProperty(this.getEntryKey()));
		Set<String> ctlNumber = new HashSet<String>();
		for (IDataEntityProperty entryproperty : entryProp.getItemType().getProperties()) {
			if (!(entryproperty instanceof CurrencyProp) && !(entryproperty instanceof UnitProp))
				continue;

			DynamicObject o = (DynamicObject) (entryproperty.getValueFast(rowObj.getDataEntity()));
			if (o == null)
				continue;

			// The key joins the control key, the property class and the referenced number, so each
			// distinct currency or unit is formatted once per row; the set is rebuilt on every
			// call.
			String key = this.getKey() + "." + entryproperty.getClass().getName() + "." + o.get("number");// 确定精度信息配置的唯一性key
			if (ctlNumber.add(key))
				setNumFmtInfo(entryproperty, o);

		}
	}


	/**
	 * 添加下拉刷新监听，与PullRefreshEvent 配合使用
	 * 
	 * @param listener
	 */
	public void addPullRefreshlisteners(PullRefreshListener listener) {
		// Duplicates are not filtered, so a listener added twice is notified twice.
		if (pullRefreshlisteners == null) {
			pullRefreshlisteners = new ArrayList<>();
		}
		pullRefreshlisteners.add(listener);
	}

	/**
	 * 下拉刷新触发的方法，通知所有下拉刷新监听
	 */

	public void refreshData() {
		PullRefreshEvent evt = new PullRefreshEvent(this);
		// One event object is shared by all listeners, called in the order they were added; with
		// none registered nothing happens.
		if (pullRefreshlisteners != null) {
			for (PullRefreshListener l : pullRefreshlisteners) {
				l.pullRefesh(evt);
			}
		}
	}

	@KSMethod
	public void setCardScrollBarToTop() {
		this.clientViewProxy.invokeControlMethod(key, "setCardScrollBartoTop", true);
	}

	/**
	 * 设置卡片分录指定行中指定字段的可见性
	 * 
	 * @param value        true/false
	 * @param rowIndex     从零开始
	 * @param ctlKeys      操作的字段key
	 */
	public void setChildVisible(boolean value, int rowIndex, String... ctlKeys) {
		final String entryKey = "";
		// All keys go into one list, so a single setVisibleState call covers every field; with no
		// keys an empty list is still sent.
		List<String> keys = new ArrayList<>(10);
		for (String k : ctlKeys) {
			keys.add(k);
		}
		Map<String, Object> fieldMap = new HashMap<>();
		fieldMap.put("o", entryKey);
		fieldMap.put("k", keys);
		fieldMap.put("r", rowIndex);
		fieldMap.put("vi", value);
		clientViewProxy.setVisibleState(key, fieldMap);
	}

	/**
	 * 设置卡片分录指定行中指定字段的锁定状态
	 * 
	 * @param value        true/false
	 * @param rowIndex     从零开始
	 * @param ctlKeys      操作的字段key
	 */
	public void setChildEnable(boolean value, int rowIndex, String... ctlKeys) {
		final String entryKey = "";
		// Lock state is sent per field: three keys make three setLockState calls and no keys make
		// none.
		for (String k : ctlKeys) {
			Map<String, Object> fieldMap = new HashMap<>();
			fieldMap.put("o", entryKey);
			fieldMap.put("k", k);
			fieldMap.put("r", rowIndex);
			fieldMap.put("l", value);
			clientViewProxy.setLockState(key, fieldMap);
		}

	}

	/**
	 * 让指定位置卡片被选中
	 * 
	 * @param row 卡片行索引
	 */
	public void selectCard(Integer row) {
		// Unboxing means a null row throws NullPointerException before any selection happens.
		this.selectRows(row.intValue());
	}

	/**
	 * 先清空客户端的选中卡片，再调用父类的行选中方法
	 */
	@Override
	protected void selectRows(int[] rowIndexes, int focusRowIndex, boolean isSelected) {
		// Client selection is cleared first, on the entry key, so only the rows passed here end up
		// shown as selected.
		this.clientViewProxy.invokeControlMethod(this.getEntryKey(), "clearSelRows");
		super.selectRows(rowIndexes, focusRowIndex, isSelected);

	}

	/**
	 * 设置字段必录
	 * 
	 * @param key     字段控件key
	 * @param mustInp true/false
	 */
	@Override
	public void setMustInput(String key, boolean mustInp) {
		// The flag is written both at control level and in the nested "item" editor map and sent
		// for the given field key; the inherited implementation is not called.
		Map<String, Object> prop = new HashMap<>(1);
		prop.put("mi", mustInp);

		Map<String, Object> editor = new HashMap<>(1);
		editor.put("mi", mustInp);

		prop.put("item", editor);
		this.view.updateControlMetadata(key, prop);

	}

	/**
	 * 设置长按操作项的可见性和锁定状态
	 * <pre>
	 * cardEntry.setLongPressItemProp(0,"ce_delete",true,false);
	 * cardEntry.setLongPressItemVisible(-1,"ce_delete", false);
	 * cardEntry.setLongPressItemLock(-1,"ce_delete", false);
	 * </pre>
	 * @param index   卡片行索引
	 * @param key     操作项key
	 * @param visible 是否可见
	 * @param lock    是否锁定
	 */
	public void setLongPressItemProp(int index, String key, boolean visible, boolean lock) {
		// A blank key returns before any client call; otherwise one entry carrying both flags is
		// wrapped under "longPressInvokeAction" and sent for the given card index.
		if (StringUtils.isBlank(key))
			return;
		List<Map<String, Object>> props = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("key", key);
		map.put("visible", (visible ? Boolean.TRUE : Boolean.FALSE));
		map.put("lock", (lock ? Boolean.TRUE : Boolean.FALSE));
		props.add(map);
		Map<String, Object> data = new HashMap<>();
		data.put("longPressInvokeAction", props);
	    clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", index, data);
	}

	public void setLongPressItemVisible(int index, String key, boolean visible) {
		if (StringUtils.isBlank(key))
			return;
		// Same payload as setLongPressItemProp without a "lock" entry, so only visibility is sent.
		List<Map<String, Object>> props = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("key", key);
		map.put("visible", (visible ? Boolean.TRUE : Boolean.FALSE));
		props.add(map);
		Map<String, Object> data = new HashMap<>();
		data.put("longPressInvokeAction", props);

		clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", index, data);
	}

	public void setLongPressItemLock(int index, String key, boolean lock) {
		if (StringUtils.isBlank(key))
			return;
		// Carries only "lock" and leaves visibility out of the payload.
		List<Map<String, Object>> props = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("key", key);
		map.put("lock", (lock ? Boolean.TRUE : Boolean.FALSE));
		props.add(map);
		Map<String, Object> data = new HashMap<>();
		data.put("longPressInvokeAction", props);

		clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", index, data);
	}

	/**
	 * 执行操作，参数id未使用
	 * 
	 * @param id        行标识
	 * @param operation 操作的 key
	 */
	public void cardOperations(String id, String operation) {
		// A blank operation key is ignored and the view is not called.
		if (StringUtils.isNotBlank(operation))
			this.getView().invokeOperation(operation);
	}
	
	public void entryRowOperations(String key, String opKey) {
		// opKey goes to the view as given, with no blank check.
		this.getView().invokeOperation(opKey);
	}
}
