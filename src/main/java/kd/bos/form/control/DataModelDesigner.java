/*
 * Drives a data-model designer control: server-side calls are forwarded to the client control
 * through invokeControlMethod under this control's key, and client-originated events are
 * dispatched to four listener lists. Bar clicks go to bar listeners, table clicks to table-click
 * listeners, tree-node clicks with a plain map to click listeners, and property clicks and alias
 * lookups to property listeners. A child page's return value is stored by postBack and read back
 * through getContent. Close callbacks are passed only to table-click listeners that also implement
 * ICloseCallBack.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.DesignerBarAction;
import kd.bos.form.control.events.DesignerBarEvent;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.control.events.datamodel.TableClickEvent;
import kd.bos.form.control.events.datamodel.TableClickListener;
import kd.bos.form.events.ClosedCallBackEvent;

/**
 * 数据模型设计器
 */
public class DataModelDesigner extends Control implements ICloseCallBack {

	/**
	 * Key under which the clicked bar item's key is placed in the bar event's param map.
	 */
	private static final String KEY = "key";

	private java.util.List<DesignerBarListener> barListeners = new ArrayList<>();

	private java.util.List<TableClickListener> tableClickListeners = new ArrayList<>();

	protected java.util.List<ClickListener> clickListeners = new ArrayList<ClickListener>();

	protected java.util.List<PropertyListener> propertyListeners = new ArrayList<PropertyListener>();

	public void addBarListener(DesignerBarListener barListener) {
		barListeners.add(barListener);
	}

	/**
	 * 添加表格点击事件监听
	 * 
	 * @param tableClickListener
	 */
	public void addTableClickListeners(TableClickListener tableClickListener) {
		tableClickListeners.add(tableClickListener);
	}

	/**
	 * 添加树节点点击的回调方法
	 * 
	 * @param clickListener
	 */
	public void addClickListener(ClickListener clickListener) {
		clickListeners.add(clickListener);
	}

	/**
	 * 添加右键列表中下拉选项点击的回调方法
	 * 
	 * @param propertyListener
	 */
	public void addPropertyListener(PropertyListener propertyListener) {
		propertyListeners.add(propertyListener);
	}

	/**
	 * 用于接收子页面的返回值
	 * 
	 * @param value
	 *            The returned value
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void postBack(Object value) {
		// A non-Map value throws ClassCastException; content stays null until the first postBack.
		this.content = (Map<String, Object>) value;
	}

	private Map<String, Object> content;

	/**
	 * 获取数据模型内容
	 * 
	 * @return 数据模型内容map
	 * 
	 **/
	public Map<String, Object> getContent() {
		return this.content;
	}

	/**
	 * 打开数据模型设计页面
	 * 
	 * @param doc
	 *            数据模型文档
	 * 
	 **/
	public void open(Map<String, Object> doc) {
		// 获取视图服务
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		// The client method receives the fixed model type "PhysicalDataModel" followed by the
		// document map.
		clientViewProxy.invokeControlMethod(this.getKey(), "open", "PhysicalDataModel", doc);
	}

	/**
	 * 设置数据库属性
	 * 
	 * @param param
	 * 
	 **/
	public void setProperty(Map<String, Object> param) {
		// 获取视图服务
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setProperty", param);
	}

	/**
	 * 设置表的信息
	 * 
	 * @param param
	 *            表的信息
	 */
	public void setTableInfo(Map<String, Object> param) {
		// 获取视图服务
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setTableInfo", param);
	}

	public void setTableInfo(java.util.List<Object> param) {
		// 获取视图服务
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		// Uses the same client method name as the Map overload, so the client gets either a map or
		// a list under "setTableInfo".
		clientViewProxy.invokeControlMethod(this.getKey(), "setTableInfo", param);
	}

	@SuppressWarnings("unchecked")
	public void setDataModel(java.util.List<Map<String, Object>> param) {
		// 获取视图服务
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setDataModel", param);
	}

	/**
	 * 设置控件是否可见
	 * 
	 * @param value
	 *            是否可见
	 * @param ctlKeys
	 *            控件Key，envControls或tabControls
	 * 
	 **/
	public void setDesignerBarVisible(Boolean value, String... ctlKeys) {
		// For example, (false, "a", "b") sends {visible: false, keys: ["a", "b"]}; with no keys,
		// an empty array is sent.
		Map<String, Object> visibleMap = new HashMap<String, Object>();
		visibleMap.put("visible", value);
		visibleMap.put("keys", ctlKeys);
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setDesignerBarVisible", visibleMap);
	}

	/**
	 * 触发点击事件
	 * 
	 * @param key
	 *            点击控件的key
	 * 
	 **/
	public void designerBarClick(String key) {
		// Delegates with an empty page id.
		designerBarClick(key, "");
	}

	/**
	 * 触发点击事件
	 * 
	 * @param key
	 *            点击控件的key
	 * @param pageId
	 *            页面的pageId
	 * 
	 **/
	public void designerBarClick(String key, String pageId) {
		if (barListeners != null) {
			// Every bar listener gets the same event: action Click, the item key, and a param map
			// holding that key and the page id.
			DesignerBarEvent e = new DesignerBarEvent();
			e.setActionId(DesignerBarAction.Click);
			e.setBarItemKey(key);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put(KEY, key);
			param.put("pageId", pageId);

			e.setParam(param);
			for (DesignerBarListener l : barListeners) {
				l.designerBarClick(e);
			}
		}
	}

	/**
	 * 
	 * 表格点击事件
	 * 
	 * @param param
	 *            点击的表格名称
	 * @see TableClickEvent
	 * 
	 **/
	public void tableClick(Map<String, Object> param) {
		// The raw param map goes straight into the event; listeners are called in order through
		// fireClick.
		TableClickEvent tableClickEvent = new TableClickEvent(this, param);
		fireClick(tableClickEvent);
	}

	/**
	 * 
	 * 获取字段或属性的别名
	 * 
	 * @param param
	 *            <i>折叠属性的参数</i>
	 * @see PropertyEvent
	 *
	 **/
	public void getPropertyAlias(String itemId, String metaType, String propertyName, Map<String, Object> param) {
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		fireGetPropertyAlias(e);

	}

	private void fireGetPropertyAlias(PropertyEvent e) {
		if (propertyListeners != null) {
			for (PropertyListener l : propertyListeners) {
				// Each property listener fills in or reads the alias through the shared event, in
				// registration order.
				l.getPropertyAlias(e);
			}
		}
	}

	private void fireClick(TableClickEvent e) {
		if (tableClickListeners != null) {
			for (TableClickListener l : tableClickListeners) {
				l.tableClick(e);
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if (tableClickListeners != null) {
			for (TableClickListener l : tableClickListeners) {
				// Listeners that do not implement ICloseCallBack are skipped, and click, property
				// and bar listeners are never notified of closes.
				if (l instanceof ICloseCallBack) {
					((ICloseCallBack) l).closedCallBack(e);
				}
			}
		}
	}

	/**
	 * 树节点的点击事件
	 * 
	 * @param param
	 *            树节点的参数
	 * @see PropertyEvent
	 * 
	 **/
	public void click(String itemId, String metaType, String propertyName, Map<String, Object> param) {
		PropertyEvent event = new PropertyEvent(this, itemId, metaType, propertyName, param);
		// This four-argument overload goes to property listeners, while click(Map) below goes to
		// click listeners.
		propertyClick(event);
	}

	private void propertyClick(PropertyEvent event) {
		if (propertyListeners != null) {
			for (PropertyListener l : propertyListeners) {
				l.click(event);
			}
		}
	}

	/**
	 * 树节点的点击事件
	 * 
	 * @param param
	 *            树节点的参数
	 * @see ClickEvent
	 * 
	 **/
	public void click(Map<String, Object> param) {
		// One event is built and shared by all click listeners, which are called in registration
		// order.
		ClickEvent e = new ClickEvent(this, param);
		if (clickListeners != null) {
			for (ClickListener l : clickListeners) {
				l.click(e);
			}
		}
	}
}
