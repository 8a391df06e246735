package kd.bos.mvc.list;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.list.CtsyListShowParameter;

/**
 * The view of a list of another tenant's account (or of the own tenant, which shows as a plain
 * list). For another tenant the page lives there: the view keeps the remote page id, which the
 * show parameter got with the remote config, in the cross-tenant cache under its own page id,
 * and its rows are not read locally.
 */
public class CtsyListView extends ListView {

	@Override
	public void initialize(FormShowParameter parameter) {
		super.initialize(parameter);
		String remotePageId = (String) parameter.getCustomParam("remotePageId");
		if (isRemote() && StringUtils.isNotBlank(remotePageId)) {
			CtsyListShowParameter.saveCacheCtsyPageId(getPageId(), remotePageId);
		}
	}

	private boolean isRemote() {
		return !CtsyListShowParameter.isSelfTenant((CtsyListShowParameter) getFormShowParameter());
	}

	@Override
	public void loadData() {
		if (!isRemote()) {
			super.loadData();
		}
	}
}
