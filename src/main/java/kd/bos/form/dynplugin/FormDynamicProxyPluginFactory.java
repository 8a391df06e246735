/*
 * Maps a dynamic plugin interface type and client to the proxy plugin class that hosts it, and to
 * the annotation that marks that class's dynamic event methods. A mobile client, value 2, turns
 * form, bill and list types 1, 2 and 3 into 5, 6 and 7 before the lookup, while type 4 is resolved
 * through EntityDynamicProxyPluginFactory instead. getProxyPlugin builds a plugin row for the
 * proxy class. getEventmethodList loads that class by name and keeps its public methods that carry
 * the annotation, sorted by name, and getEventmethod then searches that list.
 */
package kd.bos.form.dynplugin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.dynplugin.EntityDynamicProxyPluginFactory;
import kd.bos.entity.plugin.Plugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 表单动态插件工厂，表单调用时，从此加载动态插件对应的动态代理插件并初始化代理插件在列表中某行的插件
 */
public class FormDynamicProxyPluginFactory {

    private static final Log log             = LogFactory.getLog(FormDynamicProxyPluginFactory.class);

    /**
     * Interface type codes; 5 to 7 are the mobile counterparts of 1 to 3 and are reached through
     * the client mapping in getProxyPluginInfo.
     */
    public static final String FORM_PLUGIN  = "1";
    public static final String BILL_PLUGIN  = "2";
    public static final String LIST_PLUGIN  = "3";
    public static final String FORM_PLUGIN_MOB = "5";
    public static final String BILL_PLUGIN_MOB = "6";
    public static final String LIST_PLUGIN_MOB = "7";

    /**
     * Filled once in the static initializer and only read afterwards. Keys are the type codes
     * above, and values hold class and annotation names as strings, so no class is loaded until
     * getEventmethodList needs it.
     */
    private static HashMap<String, ProxyPluginInfo> dynamicProxyPluginMap = new HashMap<>(4);

    static{
        dynamicProxyPluginMap.put(FORM_PLUGIN, new ProxyPluginInfo("kd.bos.form.plugin.FormDynamicProxyPlugin", "kd.bos.form.plugin.annotations.FormPluginMethod"));
        dynamicProxyPluginMap.put(BILL_PLUGIN, new ProxyPluginInfo("kd.bos.bill.BillDynamicProxyPlugin", "kd.bos.form.plugin.annotations.BillPluginMethod"));
        dynamicProxyPluginMap.put(LIST_PLUGIN, new ProxyPluginInfo("kd.bos.list.plugin.ListDynamicProxyPlugin", "kd.bos.form.plugin.annotations.ListPluginMethod"));
        dynamicProxyPluginMap.put(FORM_PLUGIN_MOB, new ProxyPluginInfo("kd.bos.form.plugin.MobFormDynamicProxyPlugin", "kd.bos.form.plugin.annotations.MobFormPluginMethod"));
        dynamicProxyPluginMap.put(BILL_PLUGIN_MOB, new ProxyPluginInfo("kd.bos.bill.MobBillDynamicProxyPlugin", "kd.bos.form.plugin.annotations.MobBillPluginMethod"));
        dynamicProxyPluginMap.put(LIST_PLUGIN_MOB, new ProxyPluginInfo("kd.bos.list.plugin.MobListDynamicProxyPlugin", "kd.bos.form.plugin.annotations.MobListPluginMethod"));
    }

    /**
     * Pairs the proxy plugin class name with the fully qualified name of the annotation that marks
     * its dynamic event methods.
     */
    public static class ProxyPluginInfo{
            
        private String classname;
        private String annotationType;

        ProxyPluginInfo(String classname, String annotationType){
            this.classname = classname;
            this.annotationType = annotationType;
        }

        public String getClassname() {
            return classname;
        }

        public String getAnnotationType() {
            return annotationType;
        }
    }

    /**
     * Returns null for a code with no entry. Example: interfaceType 3 with client 2 becomes 7 and
     * returns the mobile list entry, while with client 1 it stays 3. Codes other than 1 to 3 are
     * not remapped for mobile.
     */
    public static ProxyPluginInfo getProxyPluginInfo(String interfaceType, String client){
        if("2".equals(client))
		{
        	switch (interfaceType) {
			case "1":
				interfaceType = "5";
				break;
			case "2":
				interfaceType = "6";
				break;
			case "3":
				interfaceType = "7";
				break;
			default:
				break;
			}
		}
        return dynamicProxyPluginMap.get(interfaceType);
    }

    /**
     * 根据动态插件封装为插件的类（DynamicProxyPlugin）加载
     */
    public static String getProxyPluginClassname(String interfaceType, String client){
        // Returns null when the type and client have no entry.
        ProxyPluginInfo proxyPluginInfo = getProxyPluginInfo(interfaceType, client);
        if(proxyPluginInfo != null){
            return proxyPluginInfo.classname;
        }
        return null;
    }

    /**
     * 代理插件在指定行的插件定义，主要是插件类的信息
     */
    public static Plugin getProxyPlugin(String interfaceType, String client, int rowKey){

        // The class name is null for an unmapped type; the row key places this plugin at the
        // caller's row.
        Plugin plugin = new Plugin();
        plugin.setClassName(getProxyPluginClassname(interfaceType, client));
        plugin.setEnabled(true);
        plugin.setType(0);
        plugin.setRowKey(rowKey);

        return plugin;
    }

    /**
     * 返回动态插件事件方法
     */
    public static Method getEventmethod(String interfacetype, String client, String eventmethod){

        // Searches the name-sorted list, so when a name is overloaded the first same-named method
        // in that list is returned. A blank eventmethod always yields null.
        List<Method> methodlist = getEventmethodList(interfacetype, client);
        for (Method method : methodlist) {

            if(StringUtils.isNotBlank(eventmethod) && eventmethod.equals(method.getName())) {
                return method;
            }
        }
        return null;
    }

    /**
     * 获取动态插件的所有事件方法
     */
    public static List<Method> getEventmethodList(String interfacetype, String client){

        List<Method> methodlist = null;
        String classname = "";
        String annotationType = "";
        //实体插件
        if("4".equals(interfacetype)){
            // Type 4 ignores the client and takes its class and annotation names from the entity
            // factory; an unknown type yields an empty list.
            EntityDynamicProxyPluginFactory.ProxyPluginInfo proxyPluginInfo = EntityDynamicProxyPluginFactory.getProxyPluginInfo(interfacetype);
            if (proxyPluginInfo == null) {
                return new ArrayList<>(0);
            } else {
                classname = proxyPluginInfo.getClassname();
                annotationType = proxyPluginInfo.getAnnotationType();
            }
        } else {
            ProxyPluginInfo proxyPluginInfo = getProxyPluginInfo(interfacetype, client);
            if(proxyPluginInfo == null){
                return new ArrayList<>(0);
            } else {
                classname = proxyPluginInfo.getClassname();
                annotationType = proxyPluginInfo.getAnnotationType();
            }
        }
        // Rejects entries with empty names before any reflection is attempted.
        if(StringUtils.isEmpty(classname) || StringUtils.isEmpty(annotationType)){
            return new ArrayList<>(0);
        }

        try {
            Class<?> pluginClass = Class.forName(classname);
            // getMethods returns public methods, including those inherited from superclasses, so
            // annotated public methods declared on a parent class are found too.
            Method[] methods = pluginClass.getMethods();

            methodlist = new ArrayList<>(methods.length);
            for (Method method : methods) {

                if(isDynProxyPluginMethod(method, annotationType)){
                    methodlist.add(method);
                }
            }
        } catch (ClassNotFoundException e) {
            // A missing proxy class is logged and treated as having no event methods.
            log.error(e.getMessage());
            methodlist = new ArrayList<>(0);
        }

        // Sorts by String.compareTo, so the order is fixed by name and uppercase letters sort
        // before lowercase ones.
        Collections.sort(methodlist, (o1, o2) -> {
            String name1 = o1.getName();
            String name2 = o2.getName();
            return name1.compareTo(name2);
        });
        return methodlist;
    }

    /**
     * Compares annotation types by fully qualified name, so the annotation class need not be
     * referenced here; only annotations retained at runtime are seen.
     */
    private static boolean isDynProxyPluginMethod(Method method, String annotationType){
        boolean isExist = false;
        Annotation[] annotations = method.getAnnotations();
        if(annotations.length == 0){
            return isExist;
        } else {
            for (Annotation annotation : annotations) {
                if(annotation.annotationType().getName().equals(annotationType)){
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }
}
