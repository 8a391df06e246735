package kd.bos.form.plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.TimeZoneLocationEvent;

/**
 * The plugins of one page, in order, and the view service that fires each page event to each
 * of them. Model events (new data, property changes, entry rows) reach the plugins through the
 * model, whose listeners they become when bound to the view. Each call runs inside a trace span named after the plugin and the event; an
 * exception of a plugin stops the event for the plugins after it.
 */
public class FormViewPluginProxy {
	private static final String SPAN_TYPE_PLUGIN = "plugin";

	protected List<IFormPlugin> plugIns = new ArrayList<>();

	public List<IFormPlugin> getPlugIns() {
		return plugIns;
	}

	/**
	 * Adds a plugin after the ones registered so far.
	 */
	public void registerPlugin(IFormPlugin plugin) {
		plugIns.add(plugin);
	}

	/**
	 * Binds every plugin to the view, then fires initialize and registerListener.
	 */
	public void bindView(IFormView view) {
		for (IFormPlugin plugin : plugIns) {
			plugin.setView(view);
		}
		fire("initialize", IFormPlugin::initialize);
		fireRegisterListener(new EventObject(view));
	}

	/**
	 * Has every plugin register its listeners on the view's controls.
	 */
	public void fireRegisterListener(EventObject e) {
		fire("registerListener", p -> p.registerListener(e));
	}

	/**
	 * Whether the plugin class declares its own version of the method, so the plugin has to be
	 * called: a method with that name and parameter count whose parameter types accept the
	 * given types, declared by the class or a superclass below the plugin base classes. Script
	 * plugins (dynamic proxies) always answer true.
	 */
	protected boolean isNotOverride(Class<?> cls, String methodName, Class<?>... parameterTypes) {
		if (Proxy.isProxyClass(cls)) {
			return true;
		}
		for (Class<?> c = cls; c != null && c != Object.class && c != AbstractFormPlugin.class
				&& c != AbstractMobFormPlugin.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.isBridge() || method.isSynthetic() || !method.getName().equals(methodName)) {
					continue;
				}
				if (accepts(method.getParameterTypes(), parameterTypes)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean accepts(Class<?>[] declared, Class<?>[] given) {
		if (declared.length != given.length) {
			return false;
		}
		for (int i = 0; i < declared.length; i++) {
			if (!declared[i].isAssignableFrom(given[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls the consumer for each plugin in order, inside a trace span "plugin.event".
	 */
	protected void fire(String eventName, Consumer<IFormPlugin> call) {
		for (IFormPlugin plugin : new ArrayList<>(plugIns)) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + "." + eventName)) {
				call.accept(plugin);
			}
		}
	}

	public void fireBeforeBindData(EventObject e) {
		fire("beforeBindData", p -> p.beforeBindData(e));
	}

	public void fireAfterBindData(EventObject e) {
		fire("afterBindData", p -> p.afterBindData(e));
	}

	/**
	 * Stops at the first plugin that cancels the operation.
	 */
	public void fireBeforeDoOperation(BeforeDoOperationEventArgs e) {
		for (IFormPlugin plugin : new ArrayList<>(plugIns)) {
			if (e.isCancel()) {
				return;
			}
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".beforeDoOperation")) {
				plugin.beforeDoOperation(e);
			}
		}
	}

	public void fireAfterDoOperation(AfterDoOperationEventArgs e) {
		fire("afterDoOperation", p -> p.afterDoOperation(e));
	}

	public void fireBeforeFieldPostBack(BeforeFieldPostBackEvent e) {
		fire("beforeFieldPostBack", p -> p.beforeFieldPostBack(e));
	}

	/**
	 * Fires the close callback to the plugins of the class it names.
	 */
	public void fireClosedCallBack(String className, ClosedCallBackEvent e) {
		for (IFormPlugin plugin : new ArrayList<>(plugIns)) {
			if (plugin.getClass().getName().equals(className)) {
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".closedCallBack")) {
					plugin.closedCallBack(e);
				}
			}
		}
	}

	public void fireBeforeClosed(BeforeClosedEvent e) {
		fire("beforeClosed", p -> p.beforeClosed(e));
	}

	public void firePageRelease(EventObject e) {
		fire("pageRelease", p -> p.pageRelease(e));
	}

	/**
	 * Device location; only mobile pages receive it (see {@link MobFormViewPluginProxy}).
	 */
	public void fireLocate(LocateEvent e) {
	}

	/**
	 * Device time zone; only mobile pages receive it (see {@link MobFormViewPluginProxy}).
	 */
	public void fireTimeZoneLocate(TimeZoneLocationEvent e) {
	}

	/**
	 * Refresh from the app; only mobile pages receive it (see {@link MobFormViewPluginProxy}).
	 */
	public void fireRefreshData() {
	}

	/**
	 * Closing of a mobile page; only mobile pages receive it (see
	 * {@link MobFormViewPluginProxy}).
	 */
	public void fireAfterMobilePageClose(EventObject e) {
	}
}
