/*
 * Builds the map from event method to dynamic plugins for a form, interface type and client. It
 * reads the stored runtime metadata first and falls back to the design-time bindings. When no
 * runtime copy exists, a distributed lock per account and key lets one caller read the design-time
 * data and write the grouped result back as JSON, while the other callers wait and then re-read. A
 * stored runtime value of {} marks a form that was already checked and has no plugins. The class
 * also passes cache clearing and clear-info lookups through to DynamicPluginService.
 */
package kd.bos.form.dynplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dlock.DLock;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;
import kd.bos.service.metadata.MetadataService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class FormDynamicPluginReader {

    private static final Log log = LogFactory.getLog(FormDynamicPluginReader.class);

    private FormDynamicPluginDesignReader formDynamicPluginDesignReader = new FormDynamicPluginDesignReader();
    private DynamicPluginService dynamicPluginService = (DynamicPluginService)ServiceFactory.getService(DynamicPluginService.class);
    private MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
    private static final String TYPE_NAME = "FormDynamicPluginCache";

    /**
     * No branch returns null. An empty map means either that there are no plugins or that a
     * waiting caller still found no runtime copy after the lock was released.
     */
    public Map<String, List<DynPlugin>> getDynamicPluginMap(String formNumber, String interfacetype, String client){

        try(EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "getDynamicPluginMap");){
            if(span.isRealtime()){
                span.addTag("formNumber", formNumber);
                span.addTag("interfacetype", interfacetype);
                span.addTag("client", client);
            }

            //运行态读
            Map<String, List<DynPlugin>> firstReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(formNumber, interfacetype, client);
            // A non-null result includes the empty map read from the {} marker, so a form known to
            // have no plugins skips the lock entirely.
            if(firstReadDynamicPluginMap != null){
                if(span.isRealtime()){
                    span.addLocaleTag("firstReadDynamicPluginMap", firstReadDynamicPluginMap);
                }
                return firstReadDynamicPluginMap;
            }

            String key = getKey(formNumber, interfacetype, client);
            Map<String, List<DynPlugin>> dynamicPluginMap = new HashMap<>(10);
            // The lock name joins the account id and the form key, e.g. ..._bill-1-2, so only
            // callers loading the same form, type and client contend for it.
            DLock lock = DLock.create("FormDynamicPluginReader_getDynamicPlugin_" + RequestContext.get().getAccountId() + "_" + key).fastMode();
            try {
                if (lock.tryLock()) {

                    //双重检查下,防止已经被其他线程刷新
                    Map<String, List<DynPlugin>> twoReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(formNumber, interfacetype, client);
                    if(twoReadDynamicPluginMap != null){
                        if(span.isRealtime()){
                            span.addLocaleTag("twoReadDynamicPluginMap", twoReadDynamicPluginMap);
                        }
                        return twoReadDynamicPluginMap;
                    }

                    //运行态读空后，在设计态读
                    List<DynPlugin> dynamicPlugins = formDynamicPluginDesignReader.getDynamicPlugins(formNumber, interfacetype, "", client);
                    // Writing the {} marker lets later reads take the early return instead of
                    // querying the design-time data again.
                    if(CollectionUtils.isEmpty(dynamicPlugins)){

                        //运行态写空
                        dynamicPluginService.writeFormRuntimeMeta(formNumber, getKey(interfacetype, client), JSON.toJSONString(new Object()));
                        if(span.isRealtime()){
                            span.addTag("result", "{}");
                        }
                        return new HashMap<>(0);
                    } else {

                        //取设计态的写到运行态去
                        for (DynPlugin dynPlugin : dynamicPlugins) {
                            // Example: plugins p1 (event A), p2 (B) and p3 (A) give {A:[p1,p3],
                            // B:[p2]}, and each list keeps the design-time order.
                            String eventmethod = dynPlugin.getEventmethod();
                            List<DynPlugin> dynPlugins = dynamicPluginMap.get(eventmethod);
                            if (dynPlugins == null) {
                                dynPlugins = new ArrayList<>();
                                dynamicPluginMap.put(eventmethod, dynPlugins);
                            }
                            dynPlugins.add(dynPlugin);
                        }

                        if(span.isRealtime()){
                            span.addLocaleTag("result", dynamicPluginMap);
                        }

                        //运行态写入结果
                        dynamicPluginService.writeFormRuntimeMeta(formNumber, getKey(interfacetype, client), JSON.toJSONString(dynamicPluginMap));
                    }
                } else {
                    //上锁失败，其他线程正在处理，等待
                    lock.lock();
                    // lock() returns once the holder releases, and the holder writes the runtime
                    // value before releasing, so this re-read can find it. When it does not, the
                    // empty map at the end is returned.
                    Map<String, List<DynPlugin>> waitReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(formNumber, interfacetype, client);
                    if(waitReadDynamicPluginMap != null){
                        return waitReadDynamicPluginMap;
                    }
                }
            } finally {
                // Runs on every path, including the waiting branch after lock() has been acquired.
                lock.unlock();
            }

            return dynamicPluginMap;
        }
    }

    /**
     * Returns null only when nothing is stored, i.e. the value is blank. The text {} gives an
     * empty map, and any other text is parsed as event-method-to-plugin lists. The runtime key is
     * interfacetype-client, e.g. 1-2, and the form number is passed to the service separately.
     */
    private Map<String, List<DynPlugin>> getDynamicPluginMapByRuntimeMeta(String formNumber, String interfacetype, String client){

        String dataJson = metadataService.loadFormRuntimeMeta(formNumber, RuntimeMetaType.DynPlugin.getValue(), getKey(interfacetype, client));
        if(StringUtils.isNotBlank(dataJson)){
            if(dataJson.equals("{}")){
                return new HashMap<>(0);
            } else {
                return JSON.parseObject(dataJson, new TypeReference<Map<String, List<DynPlugin>>>(){});
            }
        }
        return null;
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds){

        return dynamicPluginService.getClearCacheInfosByDynPluginIds(dynPluginIds);
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds){

        return dynamicPluginService.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);
    }


    /**
     * Clears the service's runtime cache entry for this form, type and client;
     * FormDynamicPluginCache calls this before removing its own local entry.
     */
    public void clearCache(String formNumber, String interfacetype, String client){

        dynamicPluginService.clearFormRuntimeMetaCache(formNumber, getKey(interfacetype, client));

    }

    /**
     * Runtime metadata key without the form number, because the service takes the form number as a
     * separate argument.
     */
    private String getKey(String interfacetype, String client){
        return interfacetype + "-" + client;
    }

    private static String getKey(String formNumber, String interfacetype, String client){
        return formNumber + "-" + interfacetype + "-" + client;
    }
}
