package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.IOperate;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

/**
 * Source of the runtime metadata of forms: form config, control tree, rules, operations and
 * list settings, by form id. {@link FormMetadataCache} reads through it.
 */
public interface IFormMetadataProvide {

	FormConfig getFormConfig(String formId);

	FormRoot getRootControl(String formId);

	/**
	 * A control of the form by key, or null.
	 */
	<T extends Control> T getControl(String formId, String key);

	BinderMap getBinderMap(String formId);

	/**
	 * The rules of the form's entity, by entity key.
	 */
	Map<String, List<AbstractRule>> getAllEntityRules(String formId);

	/**
	 * The operation with that key, ready to run, or null.
	 */
	IOperate getFormOperation(String entityId, String operationKey);

	/**
	 * The web API operation with that number, or null.
	 */
	AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber);

	/**
	 * The script of a script plugin of the form, or null.
	 */
	String getFormPluginScripts(String formId, String key);

	Map<String, Object> getMobFilterMeta(String formId);

	Map<String, Object> getMobListMeta(String formId);

	Map<String, Object> getListMeta(String formId);

	Map<String, Object> getFilterMeta(String formId);

	Map<String, Object> getListToolBar(String formId);

	Object getListQingView(String billFormId);

	/**
	 * The list config of a bill form, or null.
	 */
	FormConfig getListFormConfig(String formId);

	/**
	 * The mobile list config of a bill form, or null.
	 */
	FormConfig getMobListFormConfig(String formId);

	/**
	 * Keys of the decimal header fields.
	 */
	List<String> getHeadDecimalFields(String formId);

	/**
	 * Keys of the date-time header fields.
	 */
	List<String> getHeadDateTimeFields(String formId);
}
