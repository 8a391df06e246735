// Stand-in for the KingScript SDK (outside script engine): mixes a script into a Java plugin
// interface.
package kd.sdk.kingscript.mixture;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.IMobFormPlugin;
import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.exception.ScriptException;

/**
 * Makes a form plugin out of a script: every plugin method (of the form plugin, its model
 * listeners and the mobile plugin) calls the script's global function of the same name with the
 * same arguments, and does nothing when the script has no such function. Like a Java plugin, it
 * joins the listeners of the view's model on setView (not on setViewNoModelListener). The plugin
 * name is kept by the proxy (the script path until set).
 */
public final class MixtureFactory {

	private MixtureFactory() {
	}

	/**
	 * The plugin (an {@link IFormPlugin} and {@link IMobFormPlugin}), or null when the engine finds no script at the path.
	 */
	public static Object createMixtureProxy(PluginMixtureProxy mixture) {
		Object engineObj = mixture.createEngine();
		if (!(engineObj instanceof KingScriptEngine)) {
			throw new ScriptException("No KingScript engine for " + mixture.getClassName());
		}
		ScriptEngine scope;
		try (KingScriptEngine engine = (KingScriptEngine) engineObj) {
			scope = engine.loadModule(mixture.getClassName());
		}
		if (scope == null) {
			return null;
		}
		return Proxy.newProxyInstance(MixtureFactory.class.getClassLoader(), new Class<?>[] { IFormPlugin.class, IMobFormPlugin.class },
				new ScriptHandler(mixture.getClassName(), scope));
	}

	private static final class ScriptHandler implements InvocationHandler {

		private final ScriptEngine scope;
		private String pluginName;

		ScriptHandler(String className, ScriptEngine scope) {
			this.scope = scope;
			this.pluginName = className;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (method.getDeclaringClass() == Object.class) {
				if ("equals".equals(name)) {
					return proxy == args[0];
				} else if ("hashCode".equals(name)) {
					return System.identityHashCode(proxy);
				}
				return "KingScript plugin " + pluginName;
			}
			if ("getPluginName".equals(name) && (args == null || args.length == 0)) {
				return pluginName;
			}
			if ("setPluginName".equals(name) && args != null && args.length == 1) {
				pluginName = (String) args[0];
				return null;
			}
			if ("setView".equals(name) && args != null && args.length == 1 && args[0] instanceof IFormView) {
				IDataModel model = ((IFormView) args[0]).getModel();
				ModelEventProxy modelEventProxy = model == null ? null : model.getService(ModelEventProxy.class);
				if (modelEventProxy != null) {
					modelEventProxy.addDataModelListener((IFormPlugin) proxy);
					modelEventProxy.addDataModelChangeListener((IFormPlugin) proxy);
				}
			}
			Object result;
			try {
				result = ((Invocable) scope).invokeFunction(name, args == null ? new Object[0] : args);
			} catch (NoSuchMethodException e) {
				result = null;
			} catch (javax.script.ScriptException e) {
				throw new ScriptException("Script " + pluginName + "." + name + " failed: " + e.getMessage(), e);
			}
			return convert(result, method.getReturnType());
		}

		private static Object convert(Object value, Class<?> type) {
			if (type == void.class) {
				return null;
			}
			if (!type.isPrimitive()) {
				return type.isInstance(value) ? value : null;
			}
			if (type == boolean.class) {
				return value instanceof Boolean ? value : Boolean.FALSE;
			}
			Number n = value instanceof Number ? (Number) value : Integer.valueOf(0);
			if (type == int.class) {
				return n.intValue();
			} else if (type == long.class) {
				return n.longValue();
			} else if (type == double.class) {
				return n.doubleValue();
			} else if (type == float.class) {
				return n.floatValue();
			} else if (type == short.class) {
				return n.shortValue();
			} else if (type == byte.class) {
				return n.byteValue();
			}
			return value instanceof Character ? value : Character.valueOf('\0');
		}
	}
}
