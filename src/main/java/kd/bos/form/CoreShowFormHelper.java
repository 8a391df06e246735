package kd.bos.form;

import kd.bos.list.ListShowParameter;
import kd.bos.parameter.MobileListParam;

/**
 * Builds the show parameters of the pick lists (F7) that field editors open.
 */
public class CoreShowFormHelper {
	private static final String DEFAULT_F7_LIST_FORM = "bos_listf7";
	private static final String MOBILE_LIST_F7_FORM = "bos_mobilelistf7";
	private static final String MOBILE_TREE_LIST_F7_FORM = "bos_mobiletreelistf7";

	private CoreShowFormHelper() {
	}

	/**
	 * A modal pick list of the form's records: the F7 list form configured for the form (or
	 * the default F7 list), in lookup mode.
	 */
	public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(billFormId);
		String f7ListFormId = null;
		FormConfig listConfig = FormMetadataCache.getListFormConfig(billFormId);
		if (listConfig != null) {
			f7ListFormId = listConfig.getF7ListFormId();
		}
		parameter.setFormId(f7ListFormId == null || f7ListFormId.isEmpty() ? DEFAULT_F7_LIST_FORM : f7ListFormId);
		parameter.setLookUp(true);
		parameter.setMultiSelect(isMultiSelect);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		return parameter;
	}

	/**
	 * A mobile pick list page hosting the list of the parameter.
	 */
	public static FormShowParameter createMobileListF7ShowForm(String controlKey, MobileListParam param) {
		return createMobileF7ShowForm(MOBILE_LIST_F7_FORM, controlKey, param);
	}

	/**
	 * A mobile pick list page that shows the list as a tree.
	 */
	public static FormShowParameter createMobileTreeListF7ShowForm(String controlKey, MobileListParam param) {
		return createMobileF7ShowForm(MOBILE_TREE_LIST_F7_FORM, controlKey, param);
	}

	/**
	 * The page gets the list parameter (as JSON) and the display settings as custom
	 * parameters, and the list's close callback, so the picked rows go back to the control.
	 */
	private static FormShowParameter createMobileF7ShowForm(String formId, String controlKey, MobileListParam param) {
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId(formId);
		ListShowParameter listShowParameter = param.getListShowParameter();
		parameter.setCustomParam("listShowParameter", listShowParameter.toString());
		parameter.setCustomParam("billFormId", listShowParameter.getBillFormId());
		parameter.setCustomParam("primaryField", param.getPrimaryField());
		parameter.setCustomParam("secondField", param.getSecondField());
		parameter.setCustomParam("iconField", param.getIconField());
		parameter.setCustomParam("showSearch", param.isShowSearch());
		parameter.setCustomParam("pageRow", param.getPageRow());
		parameter.setCustomParam("showFrequent", param.isShowFrequent());
		parameter.getOpenStyle().setShowType(param.isShowModal() ? ShowType.Modal : ShowType.Floating);
		CloseCallBack closeCallBack = listShowParameter.getCloseCallBack();
		if (closeCallBack == null) {
			closeCallBack = new CloseCallBack();
		}
		if (closeCallBack.getControlKey() == null) {
			closeCallBack.setControlKey(controlKey);
		}
		parameter.setCloseCallBack(closeCallBack);
		return parameter;
	}
}
