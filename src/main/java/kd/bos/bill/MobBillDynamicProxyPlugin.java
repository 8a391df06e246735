package kd.bos.bill;

import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.MobFormDynamicProxyPlugin;

/**
 * Dynamic proxy plugin of mobile bills. It runs the plugins bound to bill events (interface
 * type "2") with the dispatch of {@link MobFormDynamicProxyPlugin}.
 */
public class MobBillDynamicProxyPlugin<T extends IFormPlugin> extends MobFormDynamicProxyPlugin<T> {

	@Override
	public String getInterfacetype() {
		return "2";
	}
}
