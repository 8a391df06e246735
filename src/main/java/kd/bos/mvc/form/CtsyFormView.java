package kd.bos.mvc.form;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.CtsyListShowParameter;

/**
 * The view of a form or bill of another tenant's account (or of the own tenant, which shows as a
 * plain form). For another tenant the page lives there: the view keeps the remote page id, which
 * the show parameter got with the remote config, in the cross-tenant cache under its own page id,
 * and neither its model nor its data is created locally.
 */
public class CtsyFormView extends FormView {

	/**
	 * The form of another tenant keeps only its client services here, with no model, rules or
	 * plugins, since its metadata lives there.
	 */
	@Override
	public void initialize(FormShowParameter parameter) {
		if (CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) parameter)) {
			super.initialize(parameter);
			return;
		}
		initializeClient(parameter);
		addService(FormViewPluginProxy.class, new FormViewPluginProxy());
		String remotePageId = (String) parameter.getCustomParam("remotePageId");
		if (StringUtils.isNotBlank(remotePageId)) {
			CtsyListShowParameter.saveCacheCtsyPageId(getPageId(), remotePageId);
		}
	}

	private boolean isRemote() {
		return !CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) getFormShowParameter());
	}

	@Override
	public void loadData() {
		if (!isRemote()) {
			super.loadData();
		}
	}
}
