/*
 * Dispatches mobile form events to the registered plugins that implement IMobFormPlugin and for
 * which isNotOverride returns true for the event's method name and parameter types. Each plugin
 * call runs inside an EntityTracer span of type "plugin", named after the plugin and the method,
 * for example "MyPlugin.locate". The try-with-resources closes the span when the call returns or
 * throws. invokeMobFormMethod holds the shared filter loop and takes the per-event call as a
 * Consumer, while fireMobileUpload repeats the same filter inline.
 */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;

public class MobFormViewPluginProxy extends FormViewPluginProxy{
	private static final String SPAN_TYPE_PLUGIN = "plugin";

	/**
	 * The method name and parameter types are passed straight to isNotOverride, so they must match
	 * the plugin method's signature; refreshData passes none, which gives an empty array.
	 */
	private void invokeMobFormMethod(Consumer<IFormPlugin> consumer, String methodName,
			Class<?>... parameterTypes) {
		for (IFormPlugin formPlugin : plugIns) {
			// 查看插件子类是否有覆盖指定方法
			if (isNotOverride(formPlugin.getClass(), methodName, parameterTypes)
					&& formPlugin instanceof IMobFormPlugin) {
				consumer.accept(formPlugin);
			}
		}
	}

	public void fireMobileUpload(UploadEvent e) {

		for (final IFormPlugin f : this.getPlugIns()) {
			// Applies the same filter as invokeMobFormMethod, but reads the plugin list through
			// getPlugIns rather than the field.
			if (isNotOverride(f.getClass(), "uploadFile", new Class[] { UploadEvent.class })) {
				if (f instanceof IMobFormPlugin) {
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
							f.getPluginName() + ".uploadFile");) {
						((IMobFormPlugin) f).uploadFile(e);
					}
				}
			}
		}
	}

	@Override
	public void fireLocate(LocateEvent e) {
		invokeMobFormMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".locate");) {
				((IMobFormPlugin) plugin).locate(e);
			}
		}, "locate", LocateEvent.class);
	}
	
	@Override
	public void fireTimeZoneLocate(TimeZoneLocationEvent e){
		invokeMobFormMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".timeZoneLocate");) {
				((IMobFormPlugin) plugin).timeZoneLocate(e);
			}
		}, "timeZoneLocate", TimeZoneLocationEvent.class);
	}
	
	@Override
	public void fireRefreshData(){
		invokeMobFormMethod((plugin) -> {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".refreshData");) {
				((IMobFormPlugin) plugin).refreshData();
			}
		}, "refreshData");
	}

	/**
	 * 移动端单据关闭后触发
	 */
	@Override
	public void fireAfterMobilePageClose(EventObject e) {
		invokeMobFormMethod((plugin) -> {
			if (plugin instanceof IMobFormPlugin) {
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, plugin.getPluginName() + ".afterMobilePageClose");) {
					((IMobFormPlugin) plugin).afterMobilePageClose(e);
				}
			}
		}, "afterMobilePageClose", EventObject.class);
	}
}
