/*
 * A mobile tab bar container that holds an associated form description (a map read for "modelType"
 * and "formNumber") and opens that form or activates a child page that is already open. showForm
 * builds a show-parameter map, a mobile list with "billFormId" when the form's entity type is a
 * bill or a plain "formId" otherwise, and returns early when there is no association or form
 * number. activeForm grants rights to the child view, activates it and sends its actions so the
 * client redraws.
 */
package kd.bos.form.mcontrol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;

public class MTabBarForm extends Container {

	private Map<String, Object> associatedForm;

	@SimplePropertyAttribute(name = "AssociatedForm")
	public Map<String, Object> getAssociatedForm() {
		return associatedForm;
	}

	public void setAssociatedForm(Map<String, Object> associatedForm) {
		this.associatedForm = associatedForm;
	}

	public void showForm(Map<String, Object> args) {
		if (CollectionUtils.isEmpty(associatedForm)) {
			return;
		}
		Map<String, Object> parameter = new HashMap<>(2);
		Object modelType = associatedForm.get("modelType");
		Object formNumber = associatedForm.get("formNumber");
		if(formNumber == null || StringUtils.isEmpty(formNumber.toString())) {
			return;
		}
		
		// The literal comes first, so a null modelType goes to the plain formId branch.
		if ("MobileListShowParameter".equals(modelType)) {
			parameter.put("type", "mobilelist");
			// 列表单据类型对应的动态表单id
			String entityId = FormMetadataCache.getFormConfig(formNumber.toString()).getEntityTypeId();
			// 单据需要标记
			if (!"empty".equalsIgnoreCase(entityId)) {
				MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
				if (dt instanceof BillEntityType) {
					parameter.put("billFormId", formNumber);
				}
			}
		} else {
			parameter.put("formId", formNumber);
		}
		FormShowParameter formShowParameter= FormShowParameter.createFormShowParameter(parameter);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 客户端切换tab页的时候同时激活对应的页面<br>
	 * 设置权限标记
	 * @param args
	 */
	public void activeForm(List<Map<String, Object>> args) {
		// Only the first element is read; an empty list makes get(0) throw.
		Object pageId = args.get(0).get("pageId");
		if (pageId != null) {
			IFormView childView = this.view.getViewNoPlugin(pageId.toString());
			if (childView != null) {
				childView.getFormShowParameter().setHasRight(true);
				childView.activate();
				// 切换tab页时发送子页面的动作以刷新显示
				getView().sendFormAction(childView);
			}
		}
	}


}
