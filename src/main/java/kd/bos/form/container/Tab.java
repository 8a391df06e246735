/*
 * Tab container that keeps the selected tab and extra tab pages in the page cache, sends tab
 * instructions to the client and fires its listeners. selectTab stores the chosen key and, when a
 * view is open under that key, adds the key to a cached set of tab page keys. getItems then merges
 * that set with the configured pages: it hides recorded pages whose views are gone and appends
 * pages for open views that are not configured. Menu clicks, tab clicks, closes and reopen
 * requests each build an event and hand it to the matching listener list in registration order.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabBatchCloseEvent;
import kd.bos.form.control.events.TabBatchCloseListener;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.control.events.TabOperationEvent;
import kd.bos.form.control.events.TabOperationListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class Tab extends Container {

	/**
	 * Created on first registration, so it stays null until then; selectTab checks for null before
	 * firing.
	 */
	protected List<TabSelectListener> tabSelectListeners;

	@KSMethod
	public void addTabSelectListener(TabSelectListener listener) {
		if (tabSelectListeners == null)
			tabSelectListeners = new ArrayList<>();
		tabSelectListeners.add(listener);
	}

    @KSMethod
    public void activeTab(String tabKey) {
        // Only tells the client to switch tabs; unlike selectTab it stores no selection and fires
        // no listeners.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "activeTab", tabKey);
    }

    @KSMethod
	public void selectTab(String tabKey) {
		// The selection is kept per tab control, under a key that includes this control's key,
		// where getCurrentTab reads it back.
		IPageCache cache = getView().getService(IPageCache.class);
		cache.put("_Tab_Selected_" + getKey(), tabKey);
		IFormView formView = getView().getViewNoPlugin(tabKey);
		// When a view is open under the tab key, the key joins the cached JSON set so getItems can
		// later list it as a tab page. A missing or empty cache entry, or one that parses to null,
		// starts a new set.
		if (formView != null) {// 已获取视图的tab写入缓存
			String chcheString =  cache.get(TAB_ITEMS_TABPAGEKEYS);
			Set<String> tabPageKeys = StringUtils.isEmpty(chcheString) ? new HashSet<>()
					: SerializationUtils.fromJsonString(chcheString, HashSet.class);
			if (tabPageKeys == null) {
				tabPageKeys = new HashSet<>();
			}
			tabPageKeys.add(tabKey);
            //游离态视图，保存tab旗下的视图id
			cache.put(TAB_ITEMS_TABPAGEKEYS,SerializationUtils.toJsonString(tabPageKeys));
		}
		// Each listener runs inside its own plugin trace span named after its class and method;
		// the span closes even if the listener throws, and then later listeners are not reached.
		TabSelectEvent evt = new TabSelectEvent(this, tabKey);
        if(tabSelectListeners!=null){
            for (TabSelectListener l : tabSelectListeners) {
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".tabSelected")){
                    l.tabSelected(evt);
                }
            }
        }
	}

	@Override
	@CollectionPropertyAttribute(collectionItemPropertyType = Control.class)
	@KSMethod
	public List<Control> getItems() {
		// The superclass list is kept in the items field and edited directly below, so
		// getNoFilterItems later returns this same filtered list.
		items = super.getItems();//需要显示的tablePage
		if (getView() == null) {
			return items;
		}
		IPageCache cache = getView().getService(IPageCache.class);
		String casheString = cache.get(TAB_ITEMS_TABPAGEKEYS);
		if (StringUtils.isEmpty(casheString)) {
			return items;
        }
		// Example: the cache holds {p1, d1} and items are [p1, p2]. p1 is configured, so it is
		// removed if no view p1 exists any more, leaving [p2]. d1 is not configured: if view d1
		// exists, a new TabPage d1 bound to this view is appended, giving [p2, d1]; otherwise d1
		// is dropped from the set and the smaller set is written back.
		Set<String> tabPageKeys = SerializationUtils.fromJsonString(casheString, HashSet.class);
		if (tabPageKeys != null) {
			List<String> itemIds = new ArrayList<>(10);
            for (Control item : items) {
                itemIds.add(item.getKey());
            }
			Iterator<String> iterator = tabPageKeys.iterator();
			while (iterator.hasNext()) {
				String tabPageKey = iterator.next();
			    if (itemIds.contains(tabPageKey)){
                    Iterator<Control> iteIiterator = items.iterator();
                    while (iteIiterator.hasNext()) {
                        Control item = iteIiterator.next();
                        // A configured page is removed only when its key was recorded in the cache
                        // set and its view is gone; pages that were never recorded stay in the
                        // list.
                        if (tabPageKey.equals(item.getKey())  && !getView().existView(tabPageKey)) {
                            iteIiterator.remove();
                        }
                    }
                }else {
                    if (!getView().existView(tabPageKey)){
                        iterator.remove();
                        // The cache is rewritten at each removal, so after the loop the stored set
                        // matches however many keys were pruned.
                        cache.put(TAB_ITEMS_TABPAGEKEYS,SerializationUtils.toJsonString(tabPageKeys));
                        continue;
                    }
                    TabPage page = new TabPage();
                    page.setKey(tabPageKey);
                    if (getView() != null) {
                        page.setView(getView());
                    }
                    items.add(page);
                }
			}
		}
		return items;
	}

	/**
	 * Returns the items field without the filtering done in getItems, so it holds the result of
	 * the last getItems call, or the field's earlier value if getItems has not run.
	 */
	public List<Control> getNoFilterItems() {
		return this.items;
	}

	@KSMethod
	public void setMessageColor(String color) {
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "mc", color);
	}

	@KSMethod
	public String getCurrentTab() {
		IPageCache cache = getView().getService(IPageCache.class);
		String tabKey = cache.get("_Tab_Selected_" + getKey());
		// With no stored selection, the first item after getItems filtering is used; getItems runs
		// twice here. Null is returned when nothing is stored and no items remain.
		if (tabKey == null && !getItems().isEmpty())
			tabKey = getItems().get(0).getKey();
		return tabKey;
	}

	// 菜单BarItem点击事件
	@KSMethod
	public void menuInfoClick(String controlKey, String id, String operationKey) {
		// Before-click listeners may cancel. Only if none did is the named operation invoked (when
		// operationKey is not blank), followed by the item-click listeners.
		BeforeItemClickEvent evt = new BeforeItemClickEvent(this, controlKey, id);
		fireBeforeItemClick(evt);
		if (!evt.isCancel()) {
			if (StringUtils.isNotBlank(operationKey)) {
				getView().invokeOperation(operationKey);
			}
			ItemClickEvent itemEvt = new ItemClickEvent(this, controlKey, id);
			fireItemClick(itemEvt);
		}
	}

	private void fireBeforeItemClick(BeforeItemClickEvent e) {
		for (ItemClickListener l : barItemClickListeners) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeItemClick")){
                l.beforeItemClick(e);
            }
		}
    }

	private void fireItemClick(ItemClickEvent e) {
		for (ItemClickListener l : barItemClickListeners) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".itemClick")){
                l.itemClick(e);
            }
		}
	}

	protected List<ItemClickListener> barItemClickListeners = new ArrayList<ItemClickListener>();

	/**
	 * 注册关联菜单BarItem的点击事件
	 */
	@Override
	public void addItemClickListener(ItemClickListener listener) {
		barItemClickListeners.add(listener);
	}

    // 仪表板首页的点击事件
    public void clickTabFixed(LinkedHashMap<String, Object> linkedHashMap) {
        // Fires the inherited click listeners the same way as click, each inside its own trace
        // span.
        ClickEvent evt = new ClickEvent(this, linkedHashMap);
        Iterator<ClickListener> iter = clickListeners.iterator();
        while (iter.hasNext()) {
            ClickListener l = iter.next();
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".click")){
                l.click(evt);
            }
        }
    }

	// 设置首页Tab固定的操作集合
	public void setHomePageTabFixed(List<Map<String, Object>> dataMaps) {
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(getKey(), "setHomePageTabFixed", dataMaps);
	}

	protected List<TabCloseListener> tabCloseListeners = new ArrayList<TabCloseListener>();

	public void addTabCloseListener(TabCloseListener listener){
		tabCloseListeners.add(listener);
	}

	@Deprecated
	public void closeTabs(List<String> tabKeys) {
		TabCloseEvent evt = new TabCloseEvent(this, tabKeys);
		if (tabCloseListeners != null) {
			for (TabCloseListener l : tabCloseListeners) {
                l.tabClose(evt);
			}
		}
	}

	protected List<TabBatchCloseListener> tabBatchCloseListeners = new ArrayList<>();

	public void addTabBatchCloseListener(TabBatchCloseListener listener){
		tabBatchCloseListeners.add(listener);
	}

	public void batchCloseTabs(List<String> tabKeys){
		TabBatchCloseEvent evt = new TabBatchCloseEvent(this, tabKeys);
		// All listeners share one event, so a listener sees tab keys and the force flag as earlier
		// listeners left them. The close is sent once, after all listeners.
		for (TabBatchCloseListener l : tabBatchCloseListeners) {
			l.tabBatchClose(evt);
		}
			List<String> preparedCloseTabs = evt.getTabKeys();
			// Without force, a client closeWindow action is sent for the remaining keys, and none
			// is sent when listeners emptied the list. With force, each open view is first closed
			// on the server and the client action is then sent, even for an empty list.
			if (!evt.isForce() && !preparedCloseTabs.isEmpty()) {
				closeTabClientAction(preparedCloseTabs);
			}
            if (evt.isForce()){
				for (int i = 0 ; i < preparedCloseTabs.size() ; i++){
					IFormView formView = getView().getViewNoPlugin(preparedCloseTabs.get(i));
					if (formView != null){
						formView.close();
					}
				}
                closeTabClientAction(preparedCloseTabs);
            }

	}

	private void closeTabClientAction(List<String> tabKeys){
		// Each tab key becomes a one-entry map under pageId, and all are sent in one closeWindow
		// action; [a, b] becomes [{pageId: a}, {pageId: b}].
		List<Map<String, String>> tabListClose = new ArrayList<Map<String, String>>(10);
		for (String tabKey : tabKeys) {
			Map<String, String> arg = new HashMap<>();
			arg.put("pageId", tabKey);
			tabListClose.add(arg);
		}
		IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
		clientViewProxy.addAction("closeWindow", tabListClose);
	}

	@KSMethod
	public void updateTabName(Map<String, String> tabInfo) {
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(getKey(), "updateTabName", tabInfo);
	}

	@KSMethod
	public void updateTabName(String tabKey, String tabName) {
		// Wraps one key and name in a single-entry map so both overloads make the same
		// updateTabName client call.
		Map<String, String> tabInfo = new HashMap<>();
		tabInfo.put(tabKey, tabName);
		updateTabName(tabInfo);
	}
	/**
	 * 工作台首页点击标签时，需要生成被点击标签的对应表单
	 */
	@KSMethod
	public void click(Map<String, Object> paramsMap) {
		ClickEvent evt = new ClickEvent(this, paramsMap);
		Iterator<ClickListener> iter = clickListeners.iterator();
		while (iter.hasNext()) {
			ClickListener l = iter.next();
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".click")) {
				l.click(evt);
			}
		}
	}

	protected List<TabOperationListener> tabReOpenListeners = new ArrayList<>();

	public void addTabReOpenListener(TabOperationListener listener){
		tabReOpenListeners.add(listener);
	}

	@KSMethod
	public void reOpenTab(String tabKey){
		// Listeners are called directly, without the trace spans used for select and click events.
		TabOperationEvent evt = new TabOperationEvent(this, tabKey);
		if (tabReOpenListeners != null){
			for (TabOperationListener l : tabReOpenListeners) {
				l.tabReOpen(evt);
			}
		}
	}

	/**
	 * Page-cache key of the JSON set of tab page keys that selectTab adds to and getItems reads
	 * and prunes.
	 */
	private static final String TAB_ITEMS_TABPAGEKEYS = "_Tab_Items_TabPageKeys";
	private static final String SPAN_TYPE_PLUGIN = "plugin";

}
