package kd.bos.service.dynplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The design-time store of dynamic plugins and the writer of their runtime copy per form.
 */
public interface DynamicPluginService {

	/**
	 * The dynamic plugins bound to the form for the interface type and client, of one event
	 * method ("" for all).
	 */
	List<DynPlugin> getDynamicPluginsForForm(String formNumber, String interfacetype, String eventmethod, String client);

	/**
	 * The bind records that match the criteria.
	 */
	List<DynamicObject> loadDynPluginBind(DynPluginBind dynPluginBind);

	/**
	 * Stores the runtime copy (JSON) of the form's dynamic plugins under the key
	 * "interfacetype-client".
	 */
	void writeFormRuntimeMeta(String formNumber, String key, String json);

	/**
	 * Drops the runtime copy stored under the key.
	 */
	void clearFormRuntimeMetaCache(String formNumber, String key);

	/**
	 * For the plugins with these ids, the places they are bound to: maps with formNumber,
	 * interfacetype and client.
	 */
	List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds);

	/**
	 * For the bind records with these ids, the places they bind to: maps with formNumber,
	 * interfacetype and client.
	 */
	List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds);
}
