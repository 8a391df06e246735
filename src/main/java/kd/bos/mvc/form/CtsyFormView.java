package kd.bos.mvc.form;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.list.CtsyListShowParameter;

/**
 * The view of a form or bill of another tenant's account (or of the own tenant, which shows as a
 * plain form). For another tenant the page lives there: the view keeps the remote page id, which
 * the show parameter got with the remote config, in the cross-tenant cache under its own page id,
 * and its data is not created locally.
 */
public class CtsyFormView extends FormView {

	@Override
	public void initialize(FormShowParameter parameter) {
		super.initialize(parameter);
		String remotePageId = (String) parameter.getCustomParam("remotePageId");
		if (isRemote() && StringUtils.isNotBlank(remotePageId)) {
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
