/*
 * Caches, per account, the dynamic plugins bound to a form in a local memory cache with
 * time-to-live expiry, grouped by event method. getDynamicPlugins looks up the map for a form,
 * interface type and client key. On a miss it loads the map through FormDynamicPluginReader and
 * stores it, then returns the list for one event method. The clear methods ask the reader which
 * form, interface type and client combinations are affected, then clear both the reader's runtime
 * copy and the local entry. A single instance, created in the static initializer, holds the reader
 * that every static method uses.
 */
package kd.bos.form.dynplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.service.dynplugin.DynPlugin;

/**
 * 动态插件缓存
 */
public class FormDynamicPluginCache {

    /**
     * Shared cache settings: entries expire by time-to-live after the configured timeout, with at
     * most 200000 items. The same object is passed each time the account's cache region is fetched
     * or created.
     */
    private final static CacheConfigInfo info;
    private static final String TYPE_NAME = "FormDynamicPluginCache";
    static {
        int maxItemSize = 200000;
        int timeout = 300;
        info = new CacheConfigInfo();
        info.setTimeout(timeout);
        info.setMaxItemSize(maxItemSize);
        info.setTimeToLive(true);

        // Assigned here, before the field's declaration further down. Because that declaration has
        // no initializer, this instance survives; adding one, such as = null, would reset the
        // field after this block runs.
        _formDynPluginCache = new FormDynamicPluginCache();
    }

    private FormDynamicPluginReader formDynamicPluginReader;

    private static FormDynamicPluginCache _formDynPluginCache;

    private FormDynamicPluginCache(){
        formDynamicPluginReader = new FormDynamicPluginReader();
    }

    /**
     * Returns the plugins bound to the given event method, or an empty list when there are none.
     * On a cache hit the returned list is the one held inside the cached map, so changes to it are
     * seen by later lookups.
     */
    public static List<DynPlugin> getDynamicPlugins(String formNumber, String interfacetype, String eventmethod, String client){

        try(EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "getDynamicPlugins");){
            if(span.isRealtime()){
                span.addTag("formNumber", formNumber);
                span.addTag("interfacetype", interfacetype);
                span.addTag("eventmethod", eventmethod);
                span.addTag("client", client);
            }

            List<DynPlugin> dynamicPlugins = new ArrayList<>(0);
            // The cache key is formNumber-interfacetype-client, e.g. bill-1-2, and the map under
            // it holds every event method for that combination.
            Map<String, List<DynPlugin>> dynamicPluginMap = (Map)getLocalCache(formNumber).get(getKey(formNumber, interfacetype, client));
            if(dynamicPluginMap != null){
                // The cached map is shared between threads, and computeIfAbsent inserts an empty
                // list for an unseen event method, so access is synchronized on the map itself.
                synchronized (dynamicPluginMap) {
                    dynamicPlugins = dynamicPluginMap.computeIfAbsent(eventmethod, p -> new ArrayList<>(0));
                }
                if(span.isRealtime()){
                    span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
                }
                return dynamicPlugins;
            }

            // Cache miss: an empty map from the reader is cached too, so a form with no plugins is
            // not reloaded on every call.
            dynamicPluginMap = _formDynPluginCache.formDynamicPluginReader.getDynamicPluginMap(formNumber, interfacetype, client);
            if(dynamicPluginMap != null) {
                getLocalCache(formNumber).put(getKey(formNumber, interfacetype, client), dynamicPluginMap);
                synchronized (dynamicPluginMap) {
                    dynamicPlugins = dynamicPluginMap.computeIfAbsent(eventmethod, s -> new ArrayList<>());
                }
                if(span.isRealtime()){
                    span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
                }
            }
            return dynamicPlugins;
        }
    }


    //根据动态插件的id，清除动态插件的缓存
    public static void clearCacheByDynPluginIds(List<Object> dynPluginIds){

        //获取所有的窗体标识、客户端类型
        List<Map<String, String>> infos = _formDynPluginCache.formDynamicPluginReader.getClearCacheInfosByDynPluginIds(dynPluginIds);

        //清除缓存
        batchClearCache(infos);
    }

    //根据动态插件绑定记录的id，清除动态插件的缓存
    public static void clearCacheByDynPluginBindIds(List<Object> dynPluginBindIds){

        //获取所有的窗体标识、客户端类型
        List<Map<String, String>> infos = _formDynPluginCache.formDynamicPluginReader.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);

        //清除缓存
        batchClearCache(infos);
    }

    /**
     * Each entry must carry formNumber, interfacetype and client values; a missing value becomes
     * the text null inside the cache key. A null or empty list does nothing.
     */
    public static void batchClearCache(List<Map<String, String>> dynPluginInfos){

        if(dynPluginInfos != null && dynPluginInfos.size() > 0) {
            for (Map<String, String> dynPluginInfo : dynPluginInfos) {
                String formNumber = dynPluginInfo.get("formNumber");
                String interfacetype = dynPluginInfo.get("interfacetype");
                String client = dynPluginInfo.get("client");
                clearCache(formNumber, interfacetype, client);
            }
        }
    }

    private static void clearCache(String formNumber, String interfacetype, String client){

        //清除运行态缓存
        _formDynPluginCache.formDynamicPluginReader.clearCache(formNumber, interfacetype, client);

        //清除本地缓存
        String key = getKey(formNumber, interfacetype, client);
        // Removing the local entry sends the next getDynamicPlugins call for this key back to the
        // reader.
        getLocalCache(formNumber).remove(key);
    }

    /**
     * The region is the current account id, so each account has its own FormDynamicPlugin cache,
     * and the entries for all of that account's forms share it.
     */
    private static LocalMemoryCache getLocalCache(String formNumber){
        String region = CacheKeyUtil.getAcctId();
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, "FormDynamicPlugin", info);
    }

    private static String getKey(String formNumber, String interfacetype, String client){
        return formNumber + "-" + interfacetype + "-" + client;
    }
}
