package kd.bos.mvc.bill;

import kd.bos.form.IMobileView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.MobFormViewPluginProxy;

/**
 * The view of a bill opened on a mobile client; its plugins also get the mobile events.
 */
public class MobileBillView extends BillView implements IMobileView {

	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new MobFormViewPluginProxy();
	}
}
