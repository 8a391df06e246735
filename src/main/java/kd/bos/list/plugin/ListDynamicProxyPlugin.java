package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.FormDynamicProxyPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.annotations.ListPluginMethod;

/**
 * Dynamic proxy plugin of PC lists. It runs the plugins bound to list events (interface type
 * "3") with the dispatch of {@link FormDynamicProxyPlugin}; the page events that a list has are
 * marked as list plugin methods.
 */
public class ListDynamicProxyPlugin<T extends IFormPlugin> extends FormDynamicProxyPlugin<T> {

	@Override
	public String getInterfacetype() {
		return "3";
	}

	@Override
	@ListPluginMethod
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
	}

	@Override
	@ListPluginMethod
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
	}

	@Override
	@ListPluginMethod
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

	@Override
	@ListPluginMethod
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	@Override
	@ListPluginMethod
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
	}

	@Override
	@ListPluginMethod
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
	}

	@Override
	@ListPluginMethod
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
	}

	@Override
	@ListPluginMethod
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
	}

	@Override
	@ListPluginMethod
	public void pageRelease(EventObject e) {
		super.pageRelease(e);
	}
}
