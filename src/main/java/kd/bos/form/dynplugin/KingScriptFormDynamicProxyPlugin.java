/*
 * Registers the dynamic plugins bound to a form as extra plugin rows on that form's plugin list.
 * FormDynamicProxyPlugin derives the client and interface type from its PluginType and fetches the
 * plugins through FormDynamicPluginCache. It then appends one plugin of type 4 per result, keyed
 * by the plugin's position in the fetched list.
 */
package kd.bos.form.dynplugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.Plugin;
import kd.bos.service.dynplugin.DynPlugin;

/**
 * <PRE>
 * 表单动态插件的代理类
 *---------------------------------------------------------------------------
 * 获取/设置方法:
 *      register()-----------注册代理插件
 *---------------------------------------------------------------------------
 * </PRE>
 */
public interface KingScriptFormDynamicProxyPlugin {
	void register();

    /**
     * 表单动态插件代理类，把表单绑定的动态插件注册到插件列表中
     */
	class FormDynamicProxyPlugin implements KingScriptFormDynamicProxyPlugin {

		private List<Plugin> formPlugins;
		private String formId;
		private KingScriptFormDynamicProxyPluginFactory.PluginType pluginType;

		public FormDynamicProxyPlugin(List<Plugin> formPlugins, String formId, KingScriptFormDynamicProxyPluginFactory.PluginType pluginType) {
			this.formPlugins = formPlugins;
			this.formId = formId;
			this.pluginType = pluginType;
		}

		/*
			注册代理插件，每个动态插件按顺序作为一行插件加入
		 */
		@Override
		public void register(){

			// Keys are list positions 0 to n-1, and values are the plugin class names.
			Map<Integer, String> classNames = loadTS();
			classNames.forEach(this::registerMixtureProxyPlugin);
		}

		private Map<Integer, String> loadTS(){

			// Client 1 is used for PC and 2 for mobile. For mobile, a trailing _mob is cut from
			// the form id, e.g. sales_mob becomes sales, and the field keeps the shortened id
			// afterwards.
			String client = "1";
			if(pluginType.isMobile()){
				client = "2";
				if(formId.endsWith("_mob")){
					formId = formId.substring(0, formId.lastIndexOf("_mob"));
				}
			}
			String interfacetype = String.valueOf(pluginType.getType());
			// The event method ALL is passed to the cache, which returns the list stored under
			// that name, or an empty list when there is none.
			String eventmethod = "ALL";
			List<DynPlugin> dynamicPlugins = FormDynamicPluginCache.getDynamicPlugins(formId, interfacetype, eventmethod, client);
			Map<Integer, String> result = new HashMap<>(dynamicPlugins==null ? 0 :dynamicPlugins.size());
			if(dynamicPlugins != null && dynamicPlugins.size() > 0){
				for(int i = 0; i< dynamicPlugins.size(); i++){

					DynPlugin dynamicPlugin = dynamicPlugins.get(i);
					result.put(i, dynamicPlugin.getClassName());
				}
			}
			return result;
		}

		private void registerMixtureProxyPlugin(int row, String className){
			// Appends to the list given at construction, so the caller's own plugin list grows.
			this.formPlugins.add(getFormProxyPlugin(row, className));
		}

		private Plugin getFormProxyPlugin(int row, String className) {
			Plugin plugin = new Plugin();
			plugin.setClassName(className);
			plugin.setEnabled(true);
			plugin.setType(4);
			plugin.setRowKey(row);
			return plugin;
		}
	}

}
