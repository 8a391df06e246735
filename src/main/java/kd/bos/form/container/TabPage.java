/*
 * Tab page control whose methods send changes to the client: message text, display text through a
 * control metadata update, and a badge. showFormByTips opens a form as a tooltip tied to this
 * page.
 */
package kd.bos.form.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BadgeInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TabPage extends Container {

	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	@KSMethod
	public void setMessage(String text) {
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "m", text);
	}

	@KSMethod
	public void setText(LocaleString text) {
		Map<String, Object> prop = new HashMap<>(1);
		prop.put("text", text);
		view.updateControlMetadata(getKey(), prop);
	}

	/**
	 * 设置管控tab角标数字或后边-圆点
	 */
	@KSMethod
	public void setBadgeInfo(BadgeInfo info) {
		// A null badge is ignored and nothing is sent.
		if (info != null) {
			clientViewProxy.invokeControlMethod(getKey(), "setBadgeInfo", info);
		}
	}

	/**
	 * 显示tips表单
	 */
	@SdkInternal
	@Override
	public void showFormByTips(String formId, String elementId, String triggerType) {
		// A blank formId stops here with an error message that names this control's key; no form
		// is opened.
		if (StringUtils.isBlank(formId)) {
			getView().showErrMessage(
					String.format(
							ResManager.loadKDString("控件[%s]显示tips属性formId不能为空",
									"TipsSupport_0", BOS_FORM_METADATA),
							getKey()),
					ResManager.loadKDString("显示tips配置错误", "TipsSupport_1", BOS_FORM_METADATA));
			return;
		}
		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.ToolTips);
		// Mobile bill and mobile form models show the form as a modal instead of as a tooltip.
		String modelType = getView().getFormShowParameter().getFormConfig().getModelType();
		if ("mobilebill".equals(modelType) || "mobileform".equals(modelType)) {
			param.getOpenStyle().setShowType(ShowType.Modal);
		}
		// The element id and trigger type reach the client in the open style's custom parameters,
		// and the target key ties the shown form to this page.
		Map<String, String> custParam = new HashMap<>();
		custParam.put("elementId", elementId);
		custParam.put("triggerType", triggerType);
		param.getOpenStyle().setCustParam(custParam);
		param.getOpenStyle().setTargetKey(getKey());
		param.setFormId(formId);
		getView().showForm(param);
	}

}
