package kd.bos.mvc.list;

import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.MobFormViewPluginProxy;
import kd.bos.list.IMobileListView;

/**
 * The view of a list opened on a mobile client; its plugins also get the mobile events.
 */
public class MobileListView extends ListView implements IMobileListView {

	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new MobFormViewPluginProxy();
	}
}
