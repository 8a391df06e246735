package kd.bos.mvc.form;

import kd.bos.form.IMobileView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.MobFormViewPluginProxy;

/**
 * The view of a form opened on a mobile client; its plugins also get the mobile events.
 */
public class MobileFormView extends FormView implements IMobileView {

	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new MobFormViewPluginProxy();
	}
}
