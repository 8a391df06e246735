package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.MobFormDynamicProxyPlugin;
import kd.bos.form.plugin.annotations.MobListPluginMethod;

/**
 * Dynamic proxy plugin of mobile lists. It runs the plugins bound to list events (interface
 * type "3") with the dispatch of {@link MobFormDynamicProxyPlugin}; the page events that a list
 * has are marked as mobile list plugin methods.
 */
public class MobListDynamicProxyPlugin<T extends IFormPlugin> extends MobFormDynamicProxyPlugin<T> {

	@Override
	public String getInterfacetype() {
		return "3";
	}

	@Override
	@MobListPluginMethod
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
	}

	@Override
	@MobListPluginMethod
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
	}

	@Override
	@MobListPluginMethod
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

	@Override
	@MobListPluginMethod
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	@Override
	@MobListPluginMethod
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
	}

	@Override
	@MobListPluginMethod
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
	}

	@Override
	@MobListPluginMethod
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
	}

	@Override
	@MobListPluginMethod
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
	}

	@Override
	@MobListPluginMethod
	public void pageRelease(EventObject e) {
		super.pageRelease(e);
	}
}
