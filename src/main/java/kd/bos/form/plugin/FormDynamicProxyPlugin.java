/*
 * Forwards form and bill events to plugins registered dynamically for the current form, rather
 * than plugins bound in its metadata. Each event override hands invokePluginMethod a lambda and
 * its own event name. getPlugins then resolves the form id and client type, asks
 * FormDynamicPluginCache for the registered entries and drops those whose run condition fails, and
 * createPlugin turns the rest into Java or script instances. Instances are cached per class name
 * in formPluginMap, so one proxy reuses them across events, and each is attached to the view
 * before it runs. Plugins already bound to the view are skipped, and every call is wrapped in
 * trace spans.
 */
package kd.bos.form.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.dynplugin.FormDynamicPluginCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.annotations.BillPluginMethod;
import kd.bos.form.plugin.annotations.FormPluginMethod;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.sdk.kingscript.mixture.MixtureFactory;
import kd.sdk.kingscript.mixture.PluginMixtureProxy;

/**
 * 动态表单插件代理对象.
 * 实现了IFormPlugin的常用方法，根据传入的事件方法名，
 * 从getPlugins方法取得动态插件，最后执行动态插件对应的方法.
 */
public class FormDynamicProxyPlugin<T extends IFormPlugin> extends AbstractFormPlugin {

    /**
     * Shared logger; used only to record an exception thrown by a dynamic plugin before it is
     * rethrown.
     */
    private static final Log log = LogFactory.getLog(FormDynamicProxyPlugin.class);
    /**
     * Span type for the per-plugin spans opened in invokePluginMethod; the outer span and the
     * creation span use "proxyplugin" instead.
     */
    private static final String SPAN_TYPE_PLUGIN = "plugin";

    /**
     * Plugin instances keyed by class name, filled and read in createPlugin, so a class that was
     * created successfully is reused by this proxy for every later event.
     */
    private Map<String, T> formPluginMap;

    public FormDynamicProxyPlugin() {
        // Starts empty; entries are added only as events need them.
        formPluginMap = new HashMap(10);
    }

    /**
     * Interface type sent with every cache lookup in getPlugins; this class always answers "1",
     * and an override changes which registered plugins are found.
     */
    public String getInterfacetype() {
        return "1";
    }

    /**
     * Each event method below follows one pattern: the lambda calls the same method on each
     * dynamic plugin, and the string literal, which matches the method name, is the event name
     * used for the cache lookup, the span names and the script plugin names.
     */
    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void afterAddRow(AfterAddRowEventArgs e) {
        this.invokePluginMethod(e, (plugin) -> plugin.afterAddRow(e), "afterAddRow");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void afterCreateNewData(EventObject e) {
        this.invokePluginMethod(e, (plugin) -> plugin.afterCreateNewData(e), "afterCreateNewData");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
        this.invokePluginMethod(e, (plugin) -> plugin.afterDeleteEntry(e), "afterDeleteEntry");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        this.invokePluginMethod(e, (plugin) -> plugin.afterDeleteRow(e), "afterDeleteRow");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        this.invokePluginMethod(e, (plugin) -> plugin.afterMoveEntryDown(e), "afterMoveEntryDown");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
        this.invokePluginMethod(e, (plugin) -> plugin.beforeDeleteEntry(e), "beforeDeleteEntry");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        this.invokePluginMethod(e, (plugin) -> plugin.beforeDeleteRow(e), "beforeDeleteRow");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void createNewData(BizDataEventArgs e) {
        this.invokePluginMethod(e, (p) -> p.createNewData(e), "createNewData");
    }

    /**
     * This is the only event whose annotations set isSupportConditionValid to true.
     */
    @Override
    @FormPluginMethod(isSupportConditionValid = true)
    @BillPluginMethod(isSupportConditionValid = true)
    public void propertyChanged(PropertyChangedArgs e) {
        this.invokePluginMethod(e, (p) -> p.propertyChanged(e), "propertyChanged");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void afterBindData(EventObject e) {
        this.invokePluginMethod(e, (p) -> p.afterBindData(e), "afterBindData");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        this.invokePluginMethod(e, (p) -> p.afterDoOperation(e), "afterDoOperation");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void beforeBindData(EventObject e) {
        this.invokePluginMethod(e, (p) -> p.beforeBindData(e), "beforeBindData");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void beforeClosed(BeforeClosedEvent e) {
        this.invokePluginMethod(e, (p) -> p.beforeClosed(e), "beforeClosed");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        this.invokePluginMethod(e, (p) -> p.loadCustomControlMetas(e), "loadCustomControlMetas");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void preOpenForm(PreOpenFormEventArgs e) {
        this.invokePluginMethod(e, (p) -> p.preOpenForm(e), "preOpenForm");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void confirmCallBack(MessageBoxClosedEvent e) {
        this.invokePluginMethod(e, (p) -> p.confirmCallBack(e), "confirmCallBack");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        this.invokePluginMethod(e, (p) -> p.beforeDoOperation(e), "beforeDoOperation");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        this.invokePluginMethod(e, (p) -> p.beforeFieldPostBack(e), "beforeFieldPostBack");
    }

    @Override
    @FormPluginMethod
    @BillPluginMethod
    public void pageRelease(EventObject e) {
        this.invokePluginMethod(e, (p) -> p.pageRelease(e), "pageRelease");
    }

    /**
     * This is the only event that carries the bill annotation alone, without the form one.
     */
    @Override
    @BillPluginMethod
    public void afterCopyData(EventObject e) {
        this.invokePluginMethod(e, (p) -> p.afterCopyData(e), "afterCopyData");
    }

    /**
     * 事件路由方法, 可以判断e在执行时计算获取相应的插件进行执行.
     *
     * @param eventmethod           事件名称
     * @see FormDynamicPluginCache#getDynamicPlugins
     */
    protected void invokePluginMethod(Object eventObject, Consumer<T> pluginConsumer, String eventmethod) {
        // The outer span is closed by try-with-resources on every path, including the early return
        // when no plugin applies and a rethrown plugin exception.
        try (EntityTraceSpan span = EntityTracer.create("proxyplugin", "invokePluginMethod." + eventmethod, EntityTraceHint.getHintLinkAPM())) {
            if (span.isRealtime()) {
                span.addTag("eventmethod", eventmethod);
            }
            //获得适用的插件
            List<T> plugins = this.getPlugins(eventObject, eventmethod);
            if (CollectionUtils.isEmpty(plugins)) {
                return;
            }
            // Names of the plugins bound to the view itself, or an empty list when there is no
            // view; plugins are compared against them by name below.
            List<String> formViewPluginNames = this.getFormViewPluginNames();
            if (span.isRealtime()) {
                span.addLocaleTag("formViewPluginNames", formViewPluginNames);
                span.addLocaleTag("plugins", plugins);
            }
            //依次触发插件的事件方法
            for (T plugin : plugins) {
                // A plugin that already stands on the view (a code plugin also bound dynamically)
                // runs there; it is skipped here and the later plugins still run.
                if (this.getView() != null && CollectionUtils.isNotEmpty(formViewPluginNames) && formViewPluginNames.contains(plugin.getPluginName())) {
                    continue;
                }

                // Each plugin gets its own span named like "com.x.Foo.afterBindData", so a slow or
                // failing plugin shows up separately in the trace.
                try (EntityTraceSpan spanPlugin = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + "." + eventmethod, EntityTraceHint.getHintLinkAPM())) {
                    try {
                        // Plugins run in the order returned by getPlugins, which follows the order
                        // of the cached registry entries.
                        pluginConsumer.accept(plugin);
                    } catch (Exception ex) {
                        // The failure is logged and marked on the span, then rethrown unchanged,
                        // so the remaining plugins for this event do not run and the caller sees
                        // the original exception.
                        log.error("调用表单插件方法异常", ex);
                        spanPlugin.throwException(ex);
                        throw ex;
                    }
                }
            }
        }
    }

    private List<T> getPlugins(Object eventObject, String eventmethod) {
        /*
            1.根据表单标识(formId),接口类型(interfacetype),eventmethod，
            从卡片动态插件缓存中（FormDynamicPluginCache.getDynamicPlugins()）获取动态插件
            2.根据动态插件登记的类名创建对应卡片插件对象
            3.返回卡片插件对象集合
         */


        String formId = this.getFormId(eventObject);
        // Without a form id there is nothing to look up; null is returned and the caller treats it
        // as no plugins.
        if (StringUtils.isEmpty(formId)) {
            return null;
        }
        // Client "1" is PC and "2" is mobile; the value becomes part of the cache lookup.
        String client = "1";//客户端类型，默认为PC
        // The client is mobile when the view is a mobile form or mobile list view, or when the
        // event source is a mobile form or mobile bill show parameter.
        if (this.getView() instanceof IMobileView || this.getView() instanceof IMobileListView
                || eventObject instanceof EventObject && ((EventObject) eventObject).getSource() instanceof MobileFormShowParameter
                || eventObject instanceof EventObject && ((EventObject) eventObject).getSource() instanceof MobileBillShowParameter) {
            client = "2";
            // Mobile forms are looked up under their base id: "sal_order_mob" becomes "sal_order",
            // while an id without the suffix stays as it is.
            formId = formId.endsWith("_mob") ? formId.substring(0, formId.lastIndexOf("_mob")) : formId;
        }

        String interfacetype = this.getInterfacetype();
        //获得动态插件
        List<DynPlugin> dynamicPlugins = FormDynamicPluginCache.getDynamicPlugins(formId, interfacetype, eventmethod, client);
        //遍历动态插件
        if (CollectionUtils.isNotEmpty(dynamicPlugins)) {
            // Sized for every entry, although entries that fail their condition are never added.
            List<Plugin> plugins = new ArrayList(dynamicPlugins.size());
            for (int i = 0; i < dynamicPlugins.size(); i++) {
                //把DynPlugin转成Plugin
                DynPlugin dynPlugin = dynamicPlugins.get(i);
                // A plugin whose run condition fails is skipped; the later ones are still created
                // when their own conditions pass.
                if (!isPassCondition(dynPlugin)) {
                    continue;
                }
                Plugin plugin = new Plugin();
                plugin.setClassName(dynamicPlugins.get(i).getClassName());
                // The row key is the entry's index in the cached list, counted before any
                // skipping, so keys can have gaps when conditions fail.
                plugin.setRowKey(i);
                plugin.setEnabled(true);
                // The code type must parse as an integer, or NumberFormatException escapes from
                // the event; createPlugin reads it, with 0 meaning a Java class and 4 a script.
                plugin.setType(Integer.parseInt(dynamicPlugins.get(i).getCodeType()));
                plugin.setEvents(new ArrayList(0));
                plugin.setDynamicPlugin(false);
                // The description carries the event name into createPlugin, which uses it to name
                // script plugins.
                plugin.setDescription(eventmethod);
                plugins.add(plugin);
            }
            //创建插件
            List<T> instancePlugins = this.createPlugin(plugins);
            // Each instance is bound to the current view through setViewNoModelListener before the
            // event runs; without a view the instances run unbound.
            if (CollectionUtils.isNotEmpty(instancePlugins) && this.getView() != null) {
                for (IFormPlugin plugin : instancePlugins) {
                    plugin.setViewNoModelListener(this.getView());
                }
            }
            return instancePlugins;
        }
        return null;
    }

    /**
     * 是否符合执行条件
     */
    private boolean isPassCondition(DynPlugin dynPlugin) {

        // An empty run condition means the plugin always runs.
        String runcondition = dynPlugin.getRuncondition();
        if (StringUtils.isNotEmpty(runcondition)) {
            String preCondition = "";
            // The condition is JSON with an optional "filterString", a serialized FilterCondition
            // built against the model's entity type, and an optional "expression", a ready formula
            // string.
            Map<String, Object> runconditionMap = SerializationUtils.fromJsonString(runcondition, Map.class);
            if (runconditionMap != null) {
                String filter1 = "";
                String filter2 = "";
                if (runconditionMap.get("filterString") != null) {
                    FilterCondition filterCondition = SerializationUtils.fromJsonString((String) (runconditionMap.get("filterString")), FilterCondition.class);
                    FilterBuilder builder = new FilterBuilder(this.getModel().getDataEntityType(), filterCondition);
                    String[] filterScripts = builder.buildFilterScript();
                    // Only the first script produced by the builder is used.
                    if (filterScripts != null && filterScripts.length > 0 && StringUtils.isNotEmpty(filterScripts[0])) {
                        filter1 = filterScripts[0];
                    }
                }
                if (runconditionMap.get("expression") != null) {
                    filter2 = (String) runconditionMap.get("expression");
                }
                //合并两个条件
                preCondition = joinFilter(filter1, filter2);
            }
            // A non-empty run condition that yields neither a usable filter nor an expression
            // blocks the plugin rather than letting it run.
            if (StringUtils.isEmpty(preCondition)) {
                return false;
            }
            // The condition is evaluated against the model, with the model's current data entity
            // as the active row.
            RowDataModel rowDataModel = new RowDataModel(this.getModel().getDataEntityType().getName(), this.getModel());
            ExpressionParameter parameter = new ExpressionParameter(preCondition, rowDataModel);
            parameter.setActiveRow(this.getModel().getDataEntity());
            Object expValue = CalcExprParser.getExpressionValue(parameter);
            // Only a true result passes, and null or false fail; a result of any other type fails
            // the cast with ClassCastException.
            if (expValue != null && (boolean) expValue) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据类型，创建相应的插件（插件池）
     */
    private List<T> createPlugin(List<Plugin> plugins) {
        // Opens a "proxyplugin" span for the creation step, closed when the method returns or
        // throws.
        try (EntityTraceSpan span = EntityTracer.create("proxyplugin", "createPlugin")) {
            List<T> formPlugins = new ArrayList(plugins.size());
            if (plugins == null) {
                return formPlugins;
            } else {
                Iterator pluginIt = plugins.iterator();

                while (pluginIt.hasNext()) {
                    Plugin ins = (Plugin) pluginIt.next();
                    // On a cache hit the already built instance is reused without checking its
                    // type again.
                    T instance = formPluginMap.get(ins.getClassName());
                    if (instance != null) {
                        formPlugins.add(instance);
                    } else {
                        // Type 0 is a Java class, created by class name through TypesContainer.
                        if (0 == ins.getType()) {
                            try {
                                instance = (T) TypesContainer.createInstance(ins.getClassName());
                                formPlugins.add(instance);
                                formPluginMap.put(ins.getClassName(), instance);
                                // The tag key counts the plugins added so far, such as "plugin1"
                                // and "plugin2", including cached ones added earlier in the same
                                // call.
                                span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
                            } catch (Exception ex) {
                                // A creation failure is recorded on the trace with this proxy as
                                // context and rethrown as a KDException with code
                                // "bos.createPluginError", which aborts the whole event.
                                Map<String, Object> tags = new HashMap(1);
                                tags.put("formConfig", this);
                                EntityTracer.throwException("proxyplugin", "createPlugin", null, ex, tags);
                                ErrorCode errorCode = new ErrorCode("bos.createPluginError", ex.getMessage());
                                throw new KDException(errorCode, ex.getMessage(), ex);
                            }

                        } else if (4 == ins.getType() && Plugin.enableRunKingScript()) {
                            try {
                                // The mixture proxy loads the script by its class name and obtains
                                // an engine from ProjectInitializerManager for each script path.
                                T scriptPlugin = (T) MixtureFactory.createMixtureProxy(new PluginMixtureProxy(ins.getClassName(), (scriptPath) -> {
                                    return ProjectInitializerManager.getEngineAutoDebug(scriptPath);
                                }));
                                // A null proxy is neither added nor cached, so the next event
                                // tries to create it again.
                                if (scriptPlugin != null) {
                                    // The description holds the event method name from getPlugins,
                                    // so a script plugin is named like "com.x.Foo_afterBindData".
                                    scriptPlugin.setPluginName(ins.getClassName() + "_" + ins.getDescription());
                                    formPlugins.add(scriptPlugin);
                                    // The instance is cached under its class name, so a cached
                                    // script plugin keeps the event suffix of the event that first
                                    // created it.
                                    formPluginMap.put(ins.getClassName(), scriptPlugin);
                                }
                                span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
                            } catch (Exception ex) {
                                Map<String, Object> tags = new HashMap(1);
                                tags.put("formConfig", this);
                                EntityTracer.throwException("proxyplugin", "createPlugin", null, ex, tags);
                                ErrorCode errorCode = new ErrorCode("bos.createPluginError", ex.getMessage());
                                throw new KDException(errorCode, ex.getMessage(), ex);
                            }
                        }
                    }
                }
                return formPlugins;
            }
        }
    }

    /**
     * Detaches plugins from the view model's event dispatcher by reading the private listener
     * collections of ModelEventProxy through reflection.
     */
    private void removeModelListeners(List<T> instancePlugins, String eventmethod) {
        try {
            ModelEventProxy modelEventProxy = (ModelEventProxy) this.getView().getModel().getService(ModelEventProxy.class);
            Field modelListenersField = ModelEventProxy.class.getDeclaredField("modelListeners");
            Field modelChangeListenersField = ModelEventProxy.class.getDeclaredField("modelChangeListeners");
            modelListenersField.setAccessible(true);
            modelChangeListenersField.setAccessible(true);
            LinkedHashSet<IDataModelChangeListener> modelChangeListeners = (LinkedHashSet<IDataModelChangeListener>) modelChangeListenersField.get(modelEventProxy);
            List<IDataModelListener> modelListeners = (List<IDataModelListener>) modelListenersField.get(modelEventProxy);
            for (IFormPlugin plugin : instancePlugins) {
                if (CollectionUtils.isNotEmpty(modelChangeListeners)) {
                    // Proxy instances are removed by matching the plugin name plus "_" plus the
                    // event name, rather than by object equality; other plugins are removed by
                    // equality.
                    if (plugin instanceof Proxy) {
                        String pluginName = plugin.getPluginName() + "_" + eventmethod;
                        modelChangeListeners.removeIf(item ->
                                item instanceof IFormPlugin && pluginName.equals(((IFormPlugin) item).getPluginName())
                        );
                    } else {
                        modelChangeListeners.remove(plugin);
                    }
                }
                if (CollectionUtils.isNotEmpty(modelListeners)) {
                    modelListeners.remove(plugin);
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException ex) {
            // A missing field or denied access surfaces as an unchecked RuntimeException that
            // wraps the cause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 获取表单固有的插件名称集合
     */
    private List<String> getFormViewPluginNames() {
        if (this.getView() != null) {
            // Names are collected in the order of the view's FormViewPluginProxy service list.
            FormViewPluginProxy formViewPluginProxy = (FormViewPluginProxy) this.getView().getService(FormViewPluginProxy.class);
            if (formViewPluginProxy.getPlugIns() != null && formViewPluginProxy.getPlugIns().size() > 0) {
                List<String> formViewPluginNames = new ArrayList(formViewPluginProxy.getPlugIns().size());
                for (IFormPlugin plugin : formViewPluginProxy.getPlugIns()) {
                    formViewPluginNames.add(plugin.getPluginName());
                }
                return formViewPluginNames;
            }
        }
        return new ArrayList<>(0);
    }

    private String getFormId(Object eventObject) {
        String formId = "";
        // The event source is tried first: a view supplies its show parameter, and a show
        // parameter is used directly.
        if (eventObject instanceof EventObject) {
            Object source = ((EventObject) eventObject).getSource();
            FormShowParameter showParameter = null;
            if (source instanceof IFormView) {
                showParameter = ((IFormView) source).getFormShowParameter();
            } else if (source instanceof FormShowParameter) {
                showParameter = (FormShowParameter) source;
            }

            // For a list, the bill form id is used instead of the list form's own id.
            if (showParameter instanceof ListShowParameter) {
                formId = ((ListShowParameter) showParameter).getBillFormId();
            } else if (showParameter instanceof FormShowParameter) {
                formId = showParameter.getFormId();
            }
        }

        // When the event gives no id, the proxy's own view is used in the same way, with the same
        // preference for the list's bill form id.
        if (StringUtils.isEmpty(formId)) {
            if (this.getView() instanceof IListView) {
                formId = ((IListView) this.getView()).getBillFormId();
            } else if (this.getView() != null && this.getView().getFormShowParameter() instanceof FormShowParameter) {
                formId = this.getView().getFormShowParameter().getFormId();
            }
        }

        return formId;
    }

    /**
     * 连接两个条件表达式为一个条件表达式
     * 比如：(ce_id='1') and (ce_id='2')，这样才能使两个条件都被执行
     */
    private String joinFilter(String filter1, String filter2) {
        // If one side is empty, the other is returned, and ("", "") gives ""; for "a=1" and "b=2"
        // the result is "(a=1) and (b=2)".
        if (StringUtils.isEmpty(filter1)) {
            return filter2;
        } else if (StringUtils.isEmpty(filter2)) {
            return filter1;
        } else {
            return String.format("(%s) and (%s)", filter1, filter2);
        }

    }

}
