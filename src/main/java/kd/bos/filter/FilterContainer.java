package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.ICloseCallBack;
import kd.bos.form.container.Container;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListFilterModel;
import kd.bos.mvc.list.ListView;

/**
 * The filter container of a list page ("filtercontainerap"): hands the client's filter scheme
 * requests to a {@link FilterSchemeUIProxy} on the list's filter model (in lookup mode on an F7
 * list), and writes the share that the share dialog closes with (the ids of the chosen users).
 * An external user is not offered sharing: his share requests open no dialog.
 */
public class FilterContainer extends Container implements ICloseCallBack {

	private ListView getListView() {
		return (ListView) getView();
	}

	private boolean isLookUp() {
		return ((ListShowParameter) getView().getFormShowParameter()).isLookUp();
	}

	private FilterSchemeUIProxy getProxy() {
		String billFormId = getListView().getBillFormId();
		FilterSchemeUIProxy proxy = new FilterSchemeUIProxy(getView(), getListView().getFilterModel(), billFormId,
				getKey(), new HashMap<>(), billFormId);
		proxy.setLookUp(isLookUp());
		return proxy;
	}

	/**
	 * Sends the user's schemes and those shared with him (F7 ones on an F7 list).
	 */
	public void loadSchemeList() {
		ListFilterModel model = getListView().getFilterModel();
		boolean f7 = isLookUp();
		getProxy().loadSchemeList(f7 ? model.getF7SchemeList() : model.getSchemeList(),
				f7 ? model.getF7SharedSchemeList() : model.getSharedSchemeList(), false, SchemeCodeType.BASE64);
	}

	public void setDefaultScheme(String schemeId, boolean isDefault) {
		getProxy().setDefaultScheme(schemeId, isDefault);
	}

	public void setF7DefaultScheme(String schemeId, boolean isDefault) {
		getProxy().setF7DefaultScheme(schemeId, isDefault);
	}

	public void setDefaultSchemeForShared(boolean isDefault, String schemeId) {
		getProxy().setDefaultSchemeForShared(isDefault, schemeId);
	}

	public void saveScheme(Map<String, Object> filterSchemeMap) {
		getProxy().saveScheme(filterSchemeMap, null, null, null);
	}

	public void deleteScheme(String schemeId) {
		getProxy().deleteScheme(schemeId);
	}

	public void shareScheme(String schemeId) {
		if (FilterSchemeUIProxy.isNeedShareScheme()) {
			getProxy().shareScheme(schemeId);
		}
	}

	public void shareF7Scheme(String schemeId) {
		if (FilterSchemeUIProxy.isNeedShareScheme()) {
			getProxy().shareF7Scheme(schemeId);
		}
	}

	public void updateShareScheme(String schemeId) {
		if (FilterSchemeUIProxy.isNeedShareScheme()) {
			getProxy().updateShareScheme(schemeId);
		}
	}

	public void updateF7ShareScheme(String schemeId) {
		if (FilterSchemeUIProxy.isNeedShareScheme()) {
			getProxy().updateF7ShareScheme(schemeId);
		}
	}

	/**
	 * The share dialog closed ("shareScheme$schemeId$billFormId"): the scheme is shared with the
	 * users it returned. A dialog closed without returning them leaves the share as it was.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String[] action = e.getActionId().split("\\$");
		if (!"shareScheme".equals(action[0]) || !(e.getReturnData() instanceof Collection)) {
			return;
		}
		List<Long> userIds = new ArrayList<>();
		for (Object userId : (Collection<?>) e.getReturnData()) {
			userIds.add(Long.valueOf(String.valueOf(userId)));
		}
		getListView().getFilterModel().shareScheme(action[1], userIds);
	}
}
