/*
 * Describes which kind of form plugin list is being extended and creates the matching dynamic
 * proxy plugin. The three factory methods of PluginObject pick a PC or mobile PluginType and hold
 * the caller's plugin list and form id. create passes those values to a new
 * FormDynamicProxyPlugin, whose register call then appends the dynamic plugin rows.
 */
package kd.bos.form.dynplugin;

import java.util.List;

import kd.bos.entity.plugin.Plugin;

/**
 * 国际化基础脚本，表单动态插件工厂
 */
public class KingScriptFormDynamicProxyPluginFactory {

	/**
	 * 表单插件类型 PC表单，PC单据，PC列表 移动端表单，移动端单据，移动端列表
	 */
	public static enum PluginType {

		/**
		 * Type codes 1 to 3 are shared by the PC and mobile values; only the mobile flag tells
		 * them apart, and it makes the proxy query with client 2.
		 */
		FORM_PLUGIN(1, false), 
		BILL_PLUGIN(2, false), 
		LIST_PLUGIN(3, false),
		MOBILE_FORM_PLUGIN(1, true), 
		MOBILE_BILL_PLUGIN(2, true), 
		MOBILE_LIST_PLUGIN(3, true),;
		private int type;
		private boolean mobile;

		private PluginType(int type, boolean isMobile) {
			this.type = type;
			this.mobile = isMobile;
		}

		public int getType() {
			return type;
		}

		public boolean isMobile() {
			return mobile;
		}

	}

	/**
	 * Fields are set only by the factory methods below and are read by create in the enclosing
	 * class.
	 */
	public static class PluginObject {

		PluginType pluginType;
		List<Plugin> formPlugins;
		String formId;

		public static PluginObject createFormPluginProxy(List<Plugin> formPlugins, String formId, boolean isMobile) {
			PluginObject pluginObject = new PluginObject();
			pluginObject.pluginType = PluginType.FORM_PLUGIN;
			if (isMobile)
				pluginObject.pluginType = PluginType.MOBILE_FORM_PLUGIN;
			pluginObject.formPlugins = formPlugins;
			pluginObject.formId = formId;
			return pluginObject;
		}

		public static PluginObject createBillPluginProxy(List<Plugin> formPlugins, String formId, boolean isMobile) {
			PluginObject pluginObject = new PluginObject();
			pluginObject.pluginType = PluginType.BILL_PLUGIN;
			if (isMobile)
				pluginObject.pluginType = PluginType.MOBILE_BILL_PLUGIN;
			pluginObject.formPlugins = formPlugins;
			pluginObject.formId = formId;
			return pluginObject;
		}

		public static PluginObject createListPluginProxy(List<Plugin> formPlugins, String formId, boolean isMobile) {
			PluginObject pluginObject = new PluginObject();
			pluginObject.pluginType = PluginType.LIST_PLUGIN;
			if (isMobile)
				pluginObject.pluginType = PluginType.MOBILE_LIST_PLUGIN;
			pluginObject.formPlugins = formPlugins;
			pluginObject.formId = formId;
			return pluginObject;
		}

	}

	/**
	 * 根据表单类型创建对应的代理类
	 */
	public static KingScriptFormDynamicProxyPlugin create(PluginObject pluginObject) {
		// The plugin list is passed by reference, so register modifies the caller's list.
		return new KingScriptFormDynamicProxyPlugin.FormDynamicProxyPlugin(pluginObject.formPlugins, pluginObject.formId, pluginObject.pluginType);
	}

}
