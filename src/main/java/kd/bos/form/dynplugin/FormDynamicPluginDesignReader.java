/*
 * Thin wrapper over DynamicPluginService that reads design-time plugin bindings. The no-argument
 * constructor looks the service up through ServiceFactory, while the second constructor takes one
 * from the caller. getDynamicPlugins passes its arguments straight to the service;
 * FormDynamicPluginReader calls it with an empty event method when no runtime copy is stored.
 */
package kd.bos.form.dynplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynPluginBind;
import kd.bos.service.dynplugin.DynamicPluginService;

/**
 * 获取设计态的动态插件绑定关系
 */
public class FormDynamicPluginDesignReader {

    private static final Log log = LogFactory.getLog(FormDynamicPluginDesignReader.class);

    private DynamicPluginService dynamicPluginService;

    public FormDynamicPluginDesignReader(){
        this((DynamicPluginService)ServiceFactory.getService(DynamicPluginService.class));
    }

    public FormDynamicPluginDesignReader(DynamicPluginService dynamicPluginService){
        this.dynamicPluginService = dynamicPluginService;
    }

    public List<DynPlugin> getDynamicPlugins(String formNumber, String interfacetype, String eventmethod, String client) {

        List<DynPlugin> dynamicPlugins = dynamicPluginService.getDynamicPluginsForForm(formNumber, interfacetype, eventmethod, client);
        return dynamicPlugins;
    }

    public List<DynamicObject> loadDynPluginBind(DynPluginBind dynPluginBind){
        return dynamicPluginService.loadDynPluginBind(dynPluginBind);
    }
}
