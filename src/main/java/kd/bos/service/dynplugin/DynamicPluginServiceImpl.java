/*
 * Answers dynamic plugin queries from a list read once per instance from a bundled JSON resource,
 * and forwards runtime copies to the shared metadata store. Each plugin entry doubles as its own
 * bind record: queries by form, by bind criteria, or by plugin or bind ids all scan that same list
 * in file order. Writes and clears use the DynPlugin meta type's number, the value the metadata
 * service must be asked with to read them back.
 */
package kd.bos.service.dynplugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.service.metadata.RuntimeMetaStore;

/**
 * The dynamic plugin service of this process. The plugins bound to forms are read from the
 * resource {@value #BINDINGS} (a JSON array of {@link DynPlugin}s, in binding order), which are
 * also the bind records of the design reader; runtime copies go to the
 * {@link RuntimeMetaStore} under the DynPlugin meta type, where the metadata service reads them.
 */
public class DynamicPluginServiceImpl implements DynamicPluginService {

	private static final String BINDINGS = "/metadata/dynplugins.json";

	/**
	 * Read when the instance is built; an instance obtained from ServiceFactory is built once, so
	 * edits to the resource show only in a new process.
	 */
	private final List<DynPlugin> plugins = readBindings();

	/**
	 * One schema shared by all bind records built in loadDynPluginBind; its properties are
	 * registered in the static block before any record is created.
	 */
	private static final DynamicObjectType BIND_TYPE = new DynamicObjectType("dynpluginbind");

	static {
		BIND_TYPE.registerSimpleProperty("id", Long.class);
		BIND_TYPE.registerSimpleProperty("dynplugin", Long.class);
		for (String name : new String[] { "formnumber", "interfacetype", "client" }) {
			BIND_TYPE.registerSimpleProperty(name, String.class);
		}
	}

	private static List<DynPlugin> readBindings() {
		try (InputStream in = DynamicPluginServiceImpl.class.getResourceAsStream(BINDINGS)) {
			// A missing resource gives an empty list, so every query then returns nothing instead
			// of failing; an unreadable one fails construction.
			return in == null ? new ArrayList<>() : JSON.parseObject(in, new TypeReference<List<DynPlugin>>() {
			}.getType());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + BINDINGS, e);
		}
	}

	@Override
	public List<DynPlugin> getDynamicPluginsForForm(String formNumber, String interfacetype, String eventmethod,
			String client) {
		List<DynPlugin> result = new ArrayList<>();
		for (DynPlugin p : plugins) {
			// Form number matches ignoring case, interface type and client exactly with null
			// matching only null, and a null or empty event method matches every event; e.g.
			// "SAL_ORDER", "2", "", "1" picks a "sal_order" plugin of type "2" for client "1"
			// whatever its event.
			if (p.getFormNumber() != null && p.getFormNumber().equalsIgnoreCase(formNumber)
					&& same(p.getInterfacetype(), interfacetype) && same(p.getClient(), client)
					&& (eventmethod == null || eventmethod.isEmpty() || eventmethod.equals(p.getEventmethod()))) {
				result.add(p);
			}
		}
		return result;
	}

	@Override
	public List<DynamicObject> loadDynPluginBind(DynPluginBind bind) {
		List<DynamicObject> result = new ArrayList<>();
		for (DynPlugin p : plugins) {
			// A fresh record is built for every plugin on each call, before filtering, so callers
			// can change what they get without touching the stored plugins.
			DynamicObject record = BIND_TYPE.createInstance();
			record.set("id", p.getBindId());
			record.set("dynplugin", p.getId());
			record.set("formnumber", p.getFormNumber());
			record.set("interfacetype", p.getInterfacetype());
			record.set("client", p.getClient());
			// A null criteria object returns every record, including those whose bind id is null.
			if (bind == null || (matches(record, "id", bind.getId()) && matches(record, "dynplugin", bind.getDynPluginId())
					&& matches(record, "formnumber", bind.getFormNumber())
					&& matches(record, "interfacetype", bind.getInterfacetype())
					&& matches(record, "client", bind.getClient()))) {
				result.add(record);
			}
		}
		return result;
	}

	@Override
	public void writeFormRuntimeMeta(String formNumber, String key, String json) {
		// A null json removes the entry, since the store treats a null value as a removal.
		RuntimeMetaStore.put(formNumber, metaType(), key, json);
	}

	@Override
	public void clearFormRuntimeMetaCache(String formNumber, String key) {
		RuntimeMetaStore.remove(formNumber, metaType(), key);
	}

	@Override
	public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds) {
		// Ids are compared as text, so Long 12 and "12" both select the plugin with id 12.
		Set<String> ids = toStrings(dynPluginIds);
		// The maps compare by content, so a plugin bound twice to the same place, or two plugins
		// on the same form, type and client, yield a single entry, kept in first-seen order.
		Set<Map<String, String>> infos = new LinkedHashSet<>();
		for (DynPlugin p : plugins) {
			if (p.getId() != null && ids.contains(String.valueOf(p.getId()))) {
				infos.add(info(p));
			}
		}
		return new ArrayList<>(infos);
	}

	@Override
	public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds) {
		Set<String> ids = toStrings(dynPluginBindIds);
		Set<Map<String, String>> infos = new LinkedHashSet<>();
		for (DynPlugin p : plugins) {
			if (p.getBindId() != null && ids.contains(String.valueOf(p.getBindId()))) {
				infos.add(info(p));
			}
		}
		return new ArrayList<>(infos);
	}

	private static String metaType() {
		// Must equal the runtimeMetaType string readers pass to loadFormRuntimeMeta, or they will
		// not find these copies.
		return String.valueOf(RuntimeMetaType.DynPlugin.getValue());
	}

	private static Map<String, String> info(DynPlugin p) {
		// Values may be null when the plugin lacks them; the three keys are present regardless.
		Map<String, String> info = new HashMap<>(4);
		info.put("formNumber", p.getFormNumber());
		info.put("interfacetype", p.getInterfacetype());
		info.put("client", p.getClient());
		return info;
	}

	private static Set<String> toStrings(List<Object> ids) {
		Set<String> result = new LinkedHashSet<>();
		if (ids != null) {
			for (Object id : ids) {
				// A null element becomes "null", which selects nothing because plugins with a null
				// id or bind id are skipped.
				result.add(String.valueOf(id));
			}
		}
		return result;
	}

	private static boolean same(String a, String b) {
		// Two nulls match; a null and a value do not.
		return a == null ? b == null : a.equals(b);
	}

	private static boolean matches(DynamicObject record, String property, Object expected) {
		// A criterion left null accepts any value, including a null one.
		if (expected == null) {
			return true;
		}
		if (!record.containsProperty(property)) {
			return false;
		}
		Object value = record.get(property);
		// A reference property is compared by its primary key rather than by the object.
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		// A null record value fails a set criterion; otherwise both sides compare as text ignoring
		// case, so "SAL_ORDER" matches "sal_order".
		return value != null && String.valueOf(value).equalsIgnoreCase(String.valueOf(expected));
	}
}
