/*
 * Forwards mobile form and bill lifecycle events to plugins that are looked up at event time from
 * a dynamic-plugin cache, rather than to a fixed plugin list. Each event override hands
 * invokePluginMethod a lambda and its own method name. invokePluginMethod resolves the form id and
 * client kind, fetches the cached plugin entries for that form, interface type, event and client,
 * and keeps those whose run condition holds against the current model. It then creates or reuses
 * the plugin instances and calls each one inside its own trace span. Instances are kept in
 * formPluginMap by class name, so later events on the same proxy reuse them.
 */
package kd.bos.form.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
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
import kd.bos.form.plugin.annotations.MobBillPluginMethod;
import kd.bos.form.plugin.annotations.MobFormPluginMethod;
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
 * 移动表单动态代理插件
 */
public class MobFormDynamicProxyPlugin<T extends IFormPlugin> extends AbstractMobFormPlugin {
    /**
     * Used only to log an exception thrown by a plugin call before it is rethrown.
     */
    private static final Log log = LogFactory.getLog(MobFormDynamicProxyPlugin.class);
    /**
     * Span type for the trace span around each single plugin call; the outer spans in
     * invokePluginMethod and createPlugin use "proxyplugin" instead.
     */
    private static final String SPAN_TYPE_PLUGIN = "plugin";

    public MobFormDynamicProxyPlugin() {
    }

    /**
     * Plugin instances created by this proxy, keyed by class name. The first event that needs a
     * class creates it, and every later event reuses it. A script plugin therefore keeps the name
     * it was given on first creation, such as "X_afterAddRow", even when it is later reused for
     * propertyChanged.
     */
    private Map<String, T> formPluginMap = new HashMap<>(10);

    /**
     * 插件接口类型
     */
    public String getInterfacetype() {
        // Passed as the interface type in the cache lookup in getPlugins, so a subclass can
        // override it to pick another interface type's plugins.
        return "1";
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Every event override follows this pattern: the string must equal the event's method
        // name. It selects which cached plugins are bound to this event, and it names the trace
        // spans.
        invokePluginMethod(e, p -> {
            p.afterAddRow(e);
        }, "afterAddRow");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void afterCreateNewData(EventObject e) {
        invokePluginMethod(e, p -> {
            p.afterCreateNewData(e);
        }, "afterCreateNewData");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
        invokePluginMethod(e, p -> {
            p.afterDeleteEntry(e);
        }, "afterDeleteEntry");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        invokePluginMethod(e, p -> {
            p.afterDeleteRow(e);
        }, "afterDeleteRow");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        invokePluginMethod(e, p -> {
            p.afterMoveEntryDown(e);
        }, "afterMoveEntryDown");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
        invokePluginMethod(e, p -> {
            p.beforeDeleteEntry(e);
        }, "beforeDeleteEntry");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        invokePluginMethod(e, p -> {
            p.beforeDeleteRow(e);
        }, "beforeDeleteRow");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void createNewData(BizDataEventArgs e) {
        invokePluginMethod(e, p -> {
            p.createNewData(e);
        }, "createNewData");
    }

    /**
     * The only override whose annotations set isSupportConditionValid; all the others use the bare
     * annotations.
     */
    @MobFormPluginMethod(isSupportConditionValid = true)
    @MobBillPluginMethod(isSupportConditionValid = true)
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        invokePluginMethod(e, p -> {
            p.propertyChanged(e);
        }, "propertyChanged");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void afterBindData(EventObject e) {
        invokePluginMethod(e, p -> {
            p.afterBindData(e);
        }, "afterBindData");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        invokePluginMethod(e, p -> {
            p.afterDoOperation(e);
        }, "afterDoOperation");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void beforeBindData(EventObject e) {
        invokePluginMethod(e, p -> {
            p.beforeBindData(e);
        }, "beforeBindData");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        invokePluginMethod(e, p -> {
            p.beforeClosed(e);
        }, "beforeClosed");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        invokePluginMethod(e, p -> {
            p.loadCustomControlMetas(e);
        }, "loadCustomControlMetas");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        invokePluginMethod(e, p -> {
            p.preOpenForm(e);
        }, "preOpenForm");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        invokePluginMethod(e, p -> {
            p.confirmCallBack(e);
        }, "confirmCallBack");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        invokePluginMethod(e, p -> {
            p.beforeDoOperation(e);
        }, "beforeDoOperation");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        invokePluginMethod(e, p -> {
            p.beforeFieldPostBack(e);
        }, "beforeFieldPostBack");
    }

    @MobFormPluginMethod
    @MobBillPluginMethod
    @Override
    public void pageRelease(EventObject e) {
        invokePluginMethod(e, p -> {
            p.pageRelease(e);
        }, "pageRelease");
    }

    /**
     * The only override marked for bills alone, with no MobFormPluginMethod annotation.
     */
    @MobBillPluginMethod
    @Override
    public void afterCopyData(EventObject e) {
        invokePluginMethod(e, p -> {
            p.afterCopyData(e);
        }, "afterCopyData");
    }


    /**
     * 执行插件方法
     */
    protected void invokePluginMethod(Object eventObject, Consumer<T> pluginConsumer, String eventmethod) {
        // The outer span covers plugin lookup, creation and every call for this event. Tags are
        // added only when the span is realtime, which avoids building tag values otherwise.
        try (EntityTraceSpan span = EntityTracer.create("proxyplugin", "invokePluginMethod." + eventmethod, EntityTraceHint.getHintLinkAPM())) {
            if (span.isRealtime())
                span.addTag("eventmethod", eventmethod);
            // getPlugins returns null when no form id can be found or the cache has nothing. In
            // either case the method returns before the view's plugin names are collected.
            List<T> plugins = getPlugins(eventObject, eventmethod);
            if (CollectionUtils.isEmpty(plugins))
                return;
            // Names of plugins already held by the view's FormViewPluginProxy. The loop below uses
            // them to skip duplicates, and they are empty when there is no view.
            List<String> formViewPluginNames = getFormViewPluginNames();
            if (span.isRealtime()) {
                span.addLocaleTag("formViewPluginNames", formViewPluginNames);
                span.addLocaleTag("plugins", plugins);
            }
            for (T plugin : plugins) {
                // A plugin that already stands on the view (a code plugin also bound dynamically)
                // runs there; it is skipped here and the later plugins still run.
                if (getView() != null && CollectionUtils.isNotEmpty(formViewPluginNames) && formViewPluginNames.contains(plugin.getPluginName())) {
                    continue;
                }
                // Each plugin call gets its own span, named plugin name plus event method, for
                // example "X.afterAddRow".
                try (EntityTraceSpan spanPlugin = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + "." + eventmethod, EntityTraceHint.getHintLinkAPM())) {
                    try {
                        pluginConsumer.accept(plugin);
                    } catch (Exception ex) {
                        // The exception is logged, recorded on the plugin span and rethrown
                        // unchanged. The plugins after it in the list do not run for this event.
                        // Only Exception is caught, so Errors pass through without logging.
                        log.error("调用表单插件方法异常", ex);
                        spanPlugin.throwException(ex);
                        throw ex;
                    }
                }
            }
        }
    }

    /**
     * 临时动态插件列表
     */
    private List<T> getPlugins(Object eventObject, String eventmethod) {
        // Returns null, not an empty list, when no form id is found.
        String formId = getFormId(eventObject);
        if (StringUtils.isEmpty(formId)) return null;
        // "1" is the default client code for PC; "2" marks the mobile app.
        String client = "1";//默认pc
        //app
        if (this.getView() instanceof IMobileView || this.getView() instanceof IMobileListView ||
                (eventObject instanceof EventObject && (((EventObject) eventObject).getSource() instanceof MobileFormShowParameter
                        || ((EventObject) eventObject).getSource() instanceof MobileBillShowParameter))) {
            // Mobile is chosen when the view is a mobile form or list view, or when the event
            // source is a mobile form or bill show parameter. Mobile form ids lose a trailing
            // "_mob" so they share the PC form's entries. For example, "sale_mob" becomes "sale",
            // and "a_mob_mob" becomes "a_mob", because only the last suffix is cut.
            client = "2";
            if (formId.endsWith("_mob")) {
                formId = formId.substring(0, formId.lastIndexOf("_mob"));
            }
        }
        String interfacetype = getInterfacetype();
        // The cache is keyed by form id, interface type, event method and client together, so the
        // same form can bind different plugins per event and per client.
        List<DynPlugin> dynamicPlugins = FormDynamicPluginCache.getDynamicPlugins(formId, interfacetype, eventmethod, client);
        if (CollectionUtils.isNotEmpty(dynamicPlugins)) {
            List<Plugin> plugins = new ArrayList<>(dynamicPlugins.size());
            for (int i = 0; i < dynamicPlugins.size(); i++) {
                DynPlugin dynPlugin = dynamicPlugins.get(i);
                // A plugin whose run condition fails is skipped; the later ones are still created
                // when their own conditions pass.
                if (!isPassCondition(dynPlugin)) continue;
                // Builds a plugin descriptor for createPlugin. Its row key is the index in the
                // unfiltered cache list, so the keys have gaps where conditions failed.
                // Integer.parseInt throws NumberFormatException if the code type is not a decimal
                // integer.
                Plugin plugin = new Plugin();
                plugin.setClassName(dynamicPlugins.get(i).getClassName());
                plugin.setRowKey(i);
                plugin.setEnabled(true);
                plugin.setType(Integer.parseInt(dynamicPlugins.get(i).getCodeType()));
                plugin.setEvents(new ArrayList<>(0));
                plugin.setDynamicPlugin(false);
                // The description carries the event method; createPlugin appends it to script
                // plugin names.
                plugin.setDescription(eventmethod);
                plugins.add(plugin);
            }
            // Each created instance receives the current view through setViewNoModelListener
            // before it is returned; this step is skipped when there is no view.
            List<T> instancePlugins = createPlugin(plugins);
            if(CollectionUtils.isNotEmpty(instancePlugins) && getView()!=null){
                for(IFormPlugin plugin :instancePlugins){
                    plugin.setViewNoModelListener(getView());
                }
            }
            return instancePlugins;
        }
        // Null when the cache has no entries for this key.
        return null;
    }

    /**
     * 判断生效条件
     */
    private boolean isPassCondition(DynPlugin dynPlugin) {
        // An empty run condition means the plugin always runs. Otherwise it is JSON with an
        // optional "filterString", a serialized FilterCondition, and an optional "expression"
        // string.
        String runcondition = dynPlugin.getRuncondition();
        if (StringUtils.isNotEmpty(runcondition)) {
            String preCondition = "";
            Map<String, Object> runconditionMap = SerializationUtils.fromJsonString(runcondition, Map.class);
            if (runconditionMap != null) {
                String filter1 = "";
                String filter2 = "";
                if (runconditionMap.get("filterString") != null) {
                    // The filter condition is built into a filter script against the model's
                    // entity type, and only the first script is used when it is not empty.
                    FilterCondition filterCondition = SerializationUtils.fromJsonString((String) runconditionMap.get("filterString"), FilterCondition.class);
                    FilterBuilder builder = new FilterBuilder(this.getModel().getDataEntityType(), filterCondition);
                    String[] filterScripts = builder.buildFilterScript();
                    if (filterScripts != null && filterScripts.length > 0 && StringUtils.isNotEmpty(filterScripts[0])) {
                        filter1 = filterScripts[0];
                    }
                }
                if (runconditionMap.get("expression") != null) {
                    filter2 = (String) runconditionMap.get("expression");
                }
                // Both parts must hold when both are present; see joinFilter.
                preCondition = joinFilter(filter1, filter2);
            }
            // A non-empty run condition that yields no usable filter fails the plugin. For
            // example, "{}" gives two empty parts and so returns false.
            if (StringUtils.isEmpty(preCondition)) return false;
            RowDataModel rowDataModel = new RowDataModel(this.getModel().getDataEntityType().getName(), this.getModel());
            ExpressionParameter parameter = new ExpressionParameter(preCondition, rowDataModel);
            parameter.setActiveRow(this.getModel().getDataEntity());
            // The condition is evaluated with the model's main data entity as the active row. The
            // plugin runs only when the result is a non-null true. A non-Boolean result makes the
            // (boolean) cast throw ClassCastException.
            Object expValue = CalcExprParser.getExpressionValue(parameter);
            if (expValue != null && (boolean) expValue) {
                return true;
            } else {
                return false;
            }

        }
        return true;
    }

    /**
     * 创建动态插件
     */
    private List<T> createPlugin(List<Plugin> plugins) {
        // Turns descriptors into plugin instances in descriptor order, creating each class at most
        // once per proxy through formPluginMap. Descriptors of any type other than 0, or of type 4
        // while KingScript is disabled, are dropped from the result without error.
        try (EntityTraceSpan span = EntityTracer.create("proxyplugin", "createPlugin")) {
            List<T> formPlugins = new ArrayList<>(plugins.size());
            if (plugins == null) {
                return formPlugins;
            }
            for (Plugin ins : plugins) {
                // A cached instance is reused whatever type the descriptor now has.
                T instance = formPluginMap.get(ins.getClassName());
                if (instance != null) {
                    formPlugins.add(instance);
                    continue;
                }
                // Type 0 is a Java class created by name through TypesContainer and cached on
                // success.
                if (0 == ins.getType()) {
                    try {
                        instance = (T) TypesContainer.createInstance(ins.getClassName());
                        formPlugins.add(instance);
                        formPluginMap.put(ins.getClassName(), instance);
                        span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
                    } catch (final Exception ex) {
                        // A creation failure is recorded on the trace with this proxy as the
                        // formConfig tag. It is then rethrown as a KDException with code
                        // bos.createPluginError, which stops creation of the remaining plugins.
                        Map<String, Object> tags = new HashMap<>(1);
                        tags.put("formConfig", this);
                        EntityTracer.throwException("proxyplugin",
                                "createPlugin",
                                null,
                                ex,
                                tags);
                        ErrorCode errorCode = new ErrorCode("bos.createPluginError", ex.getMessage());
                        throw new KDException(errorCode, ex.getMessage(), ex);
                    }
                } else if (4 == ins.getType() && Plugin.enableRunKingScript()) {
                    //含义：采用金牛脚本解析执行
                    try {
                        // Type 4 runs as KingScript through a mixture proxy, whose script engine
                        // is obtained per script path from ProjectInitializerManager. A null proxy
                        // is neither added nor cached, so the next event tries to create it again.
                        T splugin = (T) MixtureFactory.createMixtureProxy(
                                new PluginMixtureProxy(ins.getClassName(),
                                        scriptPath ->
                                                ProjectInitializerManager.getEngineAutoDebug(scriptPath)
                                ));
                        if (null != splugin) {
                            // The name is class name plus "_" plus the event method;
                            // removeModelListeners matches proxies by this name.
                            splugin.setPluginName(ins.getClassName() + "_" + ins.getDescription());
                            formPlugins.add(splugin);
                            formPluginMap.put(ins.getClassName(), splugin);
                        }
                        span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
                    } catch (final Exception ex) {
                        Map<String, Object> tags = new HashMap<>(1);
                        tags.put("formConfig", this);
                        EntityTracer.throwException("proxyplugin",
                                "createPlugin",
                                null,
                                ex,
                                tags);
                        ErrorCode errorCode = new ErrorCode("bos.createPluginError", ex.getMessage());
                        throw new KDException(errorCode, ex.getMessage(), ex);
                    }
                }
            }
            return formPlugins;
        }
    }

    /**
     * 删除模型的监听器
     */
    private void removeModelListeners(List<T> instancePlugins, String eventmethod) {
        // Reads the private modelListeners and modelChangeListeners fields of the model's
        // ModelEventProxy through reflection, then removes the given plugins from both.
        try {
            ModelEventProxy modelEventProxy = (ModelEventProxy) this.getView().getModel().getService(ModelEventProxy.class);
            Field modelListenersField = ModelEventProxy.class.getDeclaredField("modelListeners");
            Field modelChangeListenersField = ModelEventProxy.class.getDeclaredField("modelChangeListeners");
            modelListenersField.setAccessible(true);
            modelChangeListenersField.setAccessible(true);
            LinkedHashSet<IDataModelChangeListener> modelChangeListeners = (LinkedHashSet<IDataModelChangeListener>) modelChangeListenersField.get(modelEventProxy);
            List<IDataModelListener> modelListeners = (List<IDataModelListener>) modelListenersField.get(modelEventProxy);
            for (IFormPlugin plugin : instancePlugins) {
                //移除监听
                if (CollectionUtils.isNotEmpty(modelChangeListeners)) {
                    // Proxy plugins are matched by name, as plugin name plus "_" plus the event
                    // method. Other plugins are removed as objects from both collections.
                    if (plugin instanceof Proxy) {
                        String pluginName = plugin.getPluginName() + "_" + eventmethod;
                        modelChangeListeners.removeIf(item -> item instanceof IFormPlugin && pluginName.equals(((IFormPlugin) item).getPluginName()));
                    } else {
                        modelChangeListeners.remove(plugin);
                    }
                }
                if (CollectionUtils.isNotEmpty(modelListeners)) {
                    modelListeners.remove(plugin);
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            // A missing or inaccessible field is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the plugin names of the view's FormViewPluginProxy. It returns an empty list when
     * there is no view or the proxy holds no plugins.
     */
    private List<String> getFormViewPluginNames() {
        if (this.getView() != null) {
            FormViewPluginProxy formViewPluginProxy = this.getView().getService(FormViewPluginProxy.class);
            if (formViewPluginProxy.getPlugIns() != null && formViewPluginProxy.getPlugIns().size() > 0) {
                List<String> formViewPluginNames = new ArrayList(formViewPluginProxy.getPlugIns().size());
                for (IFormPlugin plugin : formViewPluginProxy.getPlugIns()) {
                    formViewPluginNames.add(plugin.getPluginName());
                }
                return formViewPluginNames;
            }
        }
        return new ArrayList(0);
    }

    /**
     * Takes the form id from the event source first, which may be a view or a show parameter, and
     * falls back to this plugin's own view. A list show parameter yields its bill form id rather
     * than the list's form id.
     */
    private String getFormId(Object eventObject) {
        String formId = "";
        if (eventObject instanceof EventObject) {
            Object source = ((EventObject) eventObject).getSource();
            FormShowParameter showParameter = null;
            if (source instanceof IFormView) {
                showParameter = ((IFormView) source).getFormShowParameter();
            } else if (source instanceof FormShowParameter) {
                showParameter = (FormShowParameter) source;
            }
            if (showParameter instanceof ListShowParameter) {
                formId = ((ListShowParameter) showParameter).getBillFormId();
            } else if (showParameter instanceof FormShowParameter) {
                formId = showParameter.getFormId();
            }
        }
        // Used when the event has no usable source, for example when it is not an EventObject. A
        // list view again gives its bill form id.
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
     * Joins two conditions with "and", skipping an empty side. For example, "a=1" and "b>2" give
     * "(a=1) and (b>2)", while "" and "b>2" give "b>2". When both are empty, the empty second
     * argument is returned.
     */
    private String joinFilter(String filter1, String filter2) {
        if (StringUtils.isEmpty(filter1)) return filter2;
        if (StringUtils.isEmpty(filter2)) return filter1;
        return String.format("(%s) and (%s)", filter1, filter2);
    }

}
