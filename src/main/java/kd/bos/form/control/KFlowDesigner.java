/*
 * Connects the server to a flow designer that runs in the client view. Outbound methods send a
 * client-side control method name and arguments through IClientViewProxy.invokeControlMethod,
 * addressed by this control's key. Inbound client actions are wrapped in event objects and handed
 * to the registered listener lists in the order the listeners were added. postBack stores the
 * posted value in content, and getContent returns it. getKFlowData only sends the request to the
 * client and returns nothing itself.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.events.DesignerBarAction;
import kd.bos.form.control.events.DesignerBarEvent;
import kd.bos.form.control.events.MouseOutOfFocusEvent;
import kd.bos.form.control.events.MouseOutOfFocusListener;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 字段性控件 - 描述：流程设计器控件。
 */
@KSObject
public class KFlowDesigner extends Control implements ICloseCallBack {

    private static final Log log = LogFactory.getLog(KFlowDesigner.class);
    private static final String BTN_SAVE = "save";
    private static final String CALLBACK_METHODNAME = "callBack";
    private static final String INVOKE_METHODNAME = "click";
    private static final String PAGE_ID = "pageId";
    private static final String KEY = "key";
    /**
     * Holds the value most recently passed to postBack. It is null until the first postBack, and
     * getContent returns this same reference.
     */
    private Map<String, Object> content;

    /**
     * Receives only top-bar events, which are built by designerBarClick.
     */
    private List<DesignerBarListener> barListeners = new ArrayList<>();
    /**
     * These listeners get click and getPropertyAlias events, and closedCallBack calls when they
     * also implement ICloseCallBack. The field is protected and not final, so the dispatch methods
     * check it for null.
     */
    protected List<PropertyListener> listeners = new ArrayList<>();

    /**
     * 增加通用设计器顶部栏点击事件监听
     *
     * @param barListener
     */
    public void addBarListener(DesignerBarListener barListener) {
        // There is no duplicate check, so a listener added twice receives each event twice.
        barListeners.add(barListener);
    }

    /**
     * 给元素赋值
     * 
     * @param doc 内容
     */
    @KSMethod
    public void open(Map<String, Object> doc) {
        // The client method "open" gets the fixed model type "KFlowModel" as its first argument
        // and the document second.
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        proxy.invokeControlMethod(getKey(), "open", "KFlowModel", doc);
    }

    @Override
    public void postBack(Object value) {
        // The cast is unchecked: a non-map value fails with ClassCastException here, and null is
        // stored as null.
        content = (Map<String, Object>)value;
    }

    /**
     * 获取内容
     * 
     * @return 内容
     */

    @KSMethod
    public Map<String, Object> getContent() {
        return this.content;
    }

    /**
     * 获取元素
     *
     */
    @KSMethod
    public void getKFlowData() {
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        proxy.invokeControlMethod(getKey(), "getKFlowData");
    }

    /**
     * 显示前端报错

     */
    public void showErrors(List<Map<String, Object>> errors) {
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        // The error list is passed unchanged to the client method "showErrorList".
        proxy.invokeControlMethod(getKey(), "showErrorList", errors);
    }

    /**
     * Listeners notified by mouseOutOfFocus. The field is package-private, unlike the other
     * listener lists.
     */
    List<MouseOutOfFocusListener> mouseOutOfFocusListeners = new ArrayList<>(10);

    public void addMouseOutOfFocusListener(MouseOutOfFocusListener listener) {
        mouseOutOfFocusListeners.add(listener);
    }

    /**
     * 失去焦点结束编辑方法
     *
     * @param value
     */
    @KSMethod
    public void mouseOutOfFocus(Object value) {
        // The value argument is not placed in the event; the event carries only this control as
        // its source. One event instance is shared by all listeners.
        MouseOutOfFocusEvent event = new MouseOutOfFocusEvent(this);
        for (MouseOutOfFocusListener mouseOutOfFocusListener : mouseOutOfFocusListeners) {
            mouseOutOfFocusListener.mouseOutOfFocus(event);
        }
    }

    /**
     * 添加点击属性事件监听
     * 
     * @param listener
     */
    @KSMethod
    public void addPropertyButtonClickListener(PropertyListener listener) {
        listeners.add(listener);
    }
    
    /**
     * 属性类的click事件
     * 
     * @param itemId 元素ID
     * @param metaType 流程设计元类型
     * @param propertyName 属性名称
     * @param param 其他参数
     */
    @KSMethod
    public void click(String itemId, String metaType, String propertyName, Map<String, Object> param) {
        // One event is built per call and passed to each property listener in registration order.
        PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
        fireClick(e);
    }

    private void fireClick(PropertyEvent e) {
        if (this.listeners != null) {
            for (PropertyListener l : listeners) {
                l.click(e);
            }
        }
    }

    /**
     * 为节点赋值
     * 
     * @param param 设置属性的参数
     */
    public void setProperty(Map<String, Object> param) {
        // Sends a single property map. The list overload below calls the same client method
        // "setProperty" with a list.
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        proxy.invokeControlMethod(getKey(), "setProperty", param);
    }

    /**
     * 显示侧边栏
     * 
     * @param isShow 是否显示
     */
    public void showGuide(boolean isShow) {
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        proxy.invokeControlMethod(getKey(), "showGuide", isShow);
    }

    /**
     * 为节点赋值
     * 
     * @param params 设置属性的参数
     */
    public void setProperty(List<Map<String, Object>> params) {
        // Batch form of setProperty: every map in the list goes in one client call.
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        proxy.invokeControlMethod(getKey(), "setProperty", params);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Listeners that do not implement ICloseCallBack are skipped silently.
        if (this.listeners != null) {
            for (PropertyListener l : listeners) {
                if (l instanceof ICloseCallBack) {
                    ((ICloseCallBack)l).closedCallBack(e);
                }
            }
        }
    }

    /**
     * 顶部工具栏按钮点击事件
     * @param key 点击的按钮key
     */
    public void designerBarClick(String key) {
        // Passes an empty string rather than null, so the event's param map always carries a
        // string under "pageId".
        designerBarClick(key, "");
    }

    public void designerBarClick(String key, String pageId) {
        if (barListeners != null) {
            // Each call builds one Click event with a fresh map; for example,
            // designerBarClick("save") gives the map {key=save, pageId=""}.
            DesignerBarEvent e = new DesignerBarEvent();
            e.setActionId(DesignerBarAction.Click);
            Map<String, Object> param = new HashMap<>();
            param.put(KEY, key);
            param.put(PAGE_ID, pageId);
            e.setParam(param);
            for (DesignerBarListener l : barListeners) {
                l.designerBarClick(e);
            }
        }
    }

    /**
     * 属性类的getPropertyAlias事件
     * @param itemId 元素ID
     * @param metaType 流程设计元类型
     * @param propertyName 属性名称
     * @param param 其他参数
     */
    @KSMethod
    public void getPropertyAlias(String itemId, String metaType, String propertyName, Map<String, Object> param) {
        // Built the same way as click, but it is dispatched to each listener's getPropertyAlias
        // method.
        PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
        fireGetPropertyAlias(e);
    }

    private void fireGetPropertyAlias(PropertyEvent e) {
        if (this.listeners != null) {
            for (PropertyListener l : listeners) {
                l.getPropertyAlias(e);
            }
        }
    }

}
