package kd.bos.entity.dynplugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the proxy plugin class that runs the dynamic plugins of an entity (plugin interface type
 * "4") and the annotation that marks its event methods. The proxy lives with the operation
 * service, which registers it here.
 */
public class EntityDynamicProxyPluginFactory {

	/**
	 * Interface type of entity (operation) plugins.
	 */
	public static final String ENTITY_PLUGIN = "4";

	private static final Map<String, ProxyPluginInfo> PROXY_PLUGINS = new ConcurrentHashMap<>(2);

	private EntityDynamicProxyPluginFactory() {
	}

	/**
	 * Class and event annotation of a proxy plugin.
	 */
	public static class ProxyPluginInfo {

		private final String classname;

		private final String annotationType;

		ProxyPluginInfo(String classname, String annotationType) {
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
	 * Registers the proxy plugin class of an interface type and the annotation of its event
	 * methods (both as class names).
	 */
	public static void registerProxyPlugin(String interfaceType, String classname, String annotationType) {
		PROXY_PLUGINS.put(interfaceType, new ProxyPluginInfo(classname, annotationType));
	}

	/**
	 * The proxy plugin of the interface type, or null when none is registered.
	 */
	public static ProxyPluginInfo getProxyPluginInfo(String interfaceType) {
		return interfaceType == null ? null : PROXY_PLUGINS.get(interfaceType);
	}
}
