package kd.bos.bill;

import kd.bos.form.plugin.FormDynamicProxyPlugin;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Dynamic proxy plugin of PC bills. It runs the plugins bound to bill events (interface type
 * "2"); the event methods and the dispatch are those of {@link FormDynamicProxyPlugin}, whose
 * events also carry the bill annotation.
 */
public class BillDynamicProxyPlugin<T extends IFormPlugin> extends FormDynamicProxyPlugin<T> {

	@Override
	public String getInterfacetype() {
		return "2";
	}
}
