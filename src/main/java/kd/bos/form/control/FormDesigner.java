/*
 * Server-side form designer control that passes client events to registered listeners and sends
 * commands back to the client. Client-invoked methods such as click, getPropertyAlias,
 * afterSetProperty and keyUp wrap their arguments in event objects and call each listener in the
 * matching list, decoding encoded property payloads first. Outbound methods call
 * IClientViewProxy.invokeControlMethod with this control's key and a client method name. Field
 * deletion runs in two steps: deleteConfirm either deletes at once or opens a modal confirmation
 * form, whose close is routed back through closedCallBack to send the same doDelete command.
 * Opened documents and posted-back content are kept as JSON in the page cache under
 * designer_content.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.AfterAddControlEvent;
import kd.bos.form.control.events.AfterAddControlListener;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.CreateUIByTypeEvent;
import kd.bos.form.control.events.CreateUIElemntByEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.form.control.events.KeyPressArgs;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.control.events.ShortCutKeyListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

@KSObject
public class FormDesigner extends Control implements ICloseCallBack {

	/**
	 * Property listeners receive click, alias, after-set and close-callback events in registration
	 * order.
	 */
	protected java.util.List<PropertyListener> listeners = new ArrayList<PropertyListener>();

	protected java.util.List<CreateUIElemntListener> createUIElementlisteners = new ArrayList<CreateUIElemntListener>();

	protected java.util.List<ShortCutKeyListener> shortCutKeyListeners = new ArrayList<ShortCutKeyListener>();

	protected java.util.List<AfterAddControlListener> afterAddControlListeners = new ArrayList<AfterAddControlListener>();

	/**
	 * Listeners fired by showGptDialog with a ClickEvent built from its params.
	 */
	protected java.util.List<ClickListener> showGptDialogListeners = new ArrayList<ClickListener>();

	/**
	 * Action id that ties the modal opened by deleteConfirm to the branch in closedCallBack that
	 * performs the delete.
	 */
	protected final static String CALLBACK_DELETE_CONFIRM = "deleteConfirm";

	/**
	 * Custom param and return-data key for the fields to delete; closedCallBack expects a list of
	 * maps, each with a String id.
	 */
	protected final static String DELETE_FILED_LIST = "deleteFiledList";

	protected final static String DELETE_FILED_REFERENCED_LIST = "deleteReferencedList";

	protected final static String DO_DELETE = "doDelete";

	/**
	 * Carries the designer control key through the confirmation form so the delete command reaches
	 * the control that started it.
	 */
	protected final static String FROM_ITEM = "fromitem";

	/**
	 * Latest designer document, set by postBack or setContent and returned by getContent.
	 */
	private Map<String, Object> content;

	@KSMethod
	public void addPropertyButtonClickListener(PropertyListener listener) {
		this.listeners.add(listener);
	}

	@KSMethod
	public void addCreateUIElemntListener(CreateUIElemntListener listener) {
		this.createUIElementlisteners.add(listener);
	}

	public void addShortCutKeyListener(ShortCutKeyListener listener) {
		this.shortCutKeyListeners.add(listener);
	}

	public void addAfterAddControlListener(AfterAddControlListener listener) {
		this.afterAddControlListeners.add(listener);
	}
	public void addShowGptDialogListeners(ClickListener listener) {
		this.showGptDialogListeners.add(listener);
	}

	@KSMethod
	public void click(String itemId, String metaType, String propertyName, Map<String, Object> param) {
		// Encoded payloads are decoded before listeners see them.
		param = decodePropertyValue(propertyName, param);
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		fireClick(e);
	}

	/**
	 * Returns param unchanged unless it holds kdEncodingKey and the property is one of the six
	 * listed; then the encoded string is decoded with the handler for the form config's encoding
	 * type and parsed as JSON, and that map replaces the whole param, dropping its other entries.
	 * For example, a Filter param with kdEncodingKey yields only the decoded map, while a Caption
	 * param with the same key passes through as is.
	 */
	private Map<String, Object> decodePropertyValue(String propertyName, Map<String, Object> param) {
		Map<String, Object> result = new HashMap<String, Object>();
		Object value = param.get("kdEncodingKey");
		if (value == null) {
			return param;
		}
		if ("Rules".equals(propertyName) || "ClientRules".equals(propertyName) || "Operations".equals(propertyName)
				|| "OperationKey".equals(propertyName) || "MustInputCondition".equals(propertyName)
				|| "Filter".equals(propertyName)) {
			String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();
			String decodeStr = DecodeHandlerFactory.getDecodeHandler(type).decode(value.toString());
			result = (Map<String, Object>) SerializationUtils.fromJsonString(decodeStr, Map.class);
		} else {
			result = param;
		}
		return result;
	}

	@KSMethod
	public void afterSetProperty(String itemId, String metaType, String propertyName, Object value) {
		if (this.listeners != null) {
			// The new value is wrapped under value so listeners read it from the event param like
			// other property events.
			Map<String, Object> param = new HashMap<>();
			param.put("value", value);
			PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
			for (PropertyListener l : listeners) {
				l.afterSetProperty(e);
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Only the delete-confirm action with non-empty return data triggers a delete; every
		// closed form, this one included, is then also forwarded to listeners that implement
		// ICloseCallBack.
		if (CALLBACK_DELETE_CONFIRM.equals(e.getActionId())) {
			Map<String, Object> ret = (Map<String, Object>) e.getReturnData();
			if (ret != null && ret.size() > 0) {
				IClientViewProxy service = (IClientViewProxy) e.getView().getService(IClientViewProxy.class);
				java.util.List<Map<String, Object>> deleteFiledList = (java.util.List<Map<String, Object>>) ret.get(DELETE_FILED_LIST);
				java.util.List<String> deleteFiledIds = new ArrayList<>();
				deleteFiledList.forEach(param -> {
					deleteFiledIds.add((String) param.get("id"));
				});
				// The delete goes to the control key that deleteConfirm recorded, not necessarily
				// this instance's key.
				String key = (String) ret.get(FROM_ITEM);
				service.invokeControlMethod(key, DO_DELETE, deleteFiledIds);
			}
		}
		if (this.listeners != null) {
			for (PropertyListener l : listeners) {
				if (l instanceof ICloseCallBack) {
					((ICloseCallBack) l).closedCallBack(e);
				}
			}
		}
	}

	@KSMethod
	public void getPropertyAlias(String itemId, String metaType, String propertyName, Map<String, Object> param) {
		param = decodePropertyValue(propertyName, param);
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		fireGetPropertyAlias(e);
	}

	public void createUIElemntByEntityItem(Map<String, Object> item, Map<String, Object> container) {
		CreateUIElemntByEntityItemEvent e = new CreateUIElemntByEntityItemEvent(this, item, container);
		fireCreateUIElemntByEntityItem(e);
	}

	public void createUIElementByType(Map<String, Object> elementType, Map<String, Object> container) {
		CreateUIByTypeEvent e = new CreateUIByTypeEvent(this, elementType, container);
		fireCreateUIByType(e);
	}

	@KSMethod
	public void deleteConfirm(java.util.List<Map<String, Object>> params) {
		// When any given field is referenced elsewhere, the user confirms in a modal
		// bos_devp_deletefiled form and the delete happens later in closedCallBack; otherwise the
		// client is told to delete right away.
		java.util.List<Map<String, Object>> referencedFileds = getReferencedFiledList(params);
		if (referencedFileds.size() > 0) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("bos_devp_deletefiled");
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setCustomParam(DELETE_FILED_LIST, params);
			parameter.setCustomParam(DELETE_FILED_REFERENCED_LIST, referencedFileds);
			parameter.setCustomParam(FROM_ITEM, getKey());
			// Naming this class routes the closed form back to closedCallBack with the
			// delete-confirm action id.
			CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), CALLBACK_DELETE_CONFIRM);
			parameter.setCloseCallBack(closeCallBack);
			getView().showForm(parameter);
		} else {
			// Only the first entry is inspected; when its isEntity is false its key joins a JSON
			// set kept in the page cache under deletefiledkey, so keys build up across deletes in
			// the same page.
			Map<String, Object> firstParam = params.get(0);
			if (firstParam != null && firstParam.size() > 0) {
				Object isEntity = firstParam.get("isEntity");
				if (isEntity != null && !(boolean) isEntity) {
					String deleteFieldKey = getView().getPageCache().get("deletefiledkey");
					Set<Object> cacheDeletField;
					if (StringUtils.isBlank(deleteFieldKey)) {
						cacheDeletField = new HashSet<Object>();
					} else {
						cacheDeletField = (Set) SerializationUtils.fromJsonString(deleteFieldKey, Set.class);
					}
					cacheDeletField.add(firstParam.get("key"));
					getView().getPageCache().put("deletefiledkey", SerializationUtils.toJsonString(cacheDeletField));
				}
			}
			// Ids are sent in the given order; each entry's id must be a String or the cast fails.
			java.util.List<String> deleteFiledIds = new ArrayList<>();
			params.forEach(param -> {
				deleteFiledIds.add((String) param.get("id"));
			});
			IClientViewProxy service = (IClientViewProxy) getView().getService(IClientViewProxy.class);
			service.invokeControlMethod(getKey(), DO_DELETE, deleteFiledIds);
		}
	}

	@Override
	public void postBack(Object value) {
		// Keeps the posted map, decodes it in place with the handler for the form's encoding type,
		// then caches the decoded map as JSON.
		this.content = (Map<String, Object>) value;
		String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();
		DecodeHandlerFactory.getDecodeHandler(type).decode(this.content, this);
		getView().getPageCache().put("designer_content", SerializationUtils.toJsonString(this.content));
	}

	public void setContent(Map<String, Object> content) {
		this.content = content;
	}

	@KSMethod
	public Map<String, Object> getContent() {
		return this.content;
	}

	@KSMethod
	public void resetSideBar(String[] items) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "resetSideBar", new Object[] { items });
	}

	public void setProperty(Map<String, Object> param) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setProperty", param);
	}

	/**
	 * Wraps the key codes in KeyPressArgs and hands them to each shortcut listener's keyDown in
	 * registration order.
	 */
	public void keyUp(java.util.List<Integer> keys) {
		KeyPressArgs args = new KeyPressArgs(keys);
		for (ShortCutKeyListener listener : shortCutKeyListeners) {
			listener.keyDown(args);
		}
	}

	public void afterAddControlNotify(Map<String, Object> params) {
		AfterAddControlEvent event = new AfterAddControlEvent(this, params);
		for (AfterAddControlListener listener : afterAddControlListeners) {
			listener.afterAddControl(event);
		}
	}

	public void createUIElement(Map<String, Object> uiElement, Map<String, Object> container) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "createUIElement", uiElement, container);
	}

	public void createEntityElement(String parentId, Map<String, Object> element) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "createEntityElement", parentId, element);
	}

	public void createEntityElement(String parentId, Map<String, Object> element, Map<String, Object> container) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "createEntityElement", parentId, element, container);
	}

	@KSMethod
	public void removeUIElements(String containerId) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "removeUIElements", containerId);
	}

	public void setProperty(java.util.List<Map<String, Object>> params) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setProperty", params);
	}

	public void showErrors(java.util.List<Map<String, Object>> erros) {
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "showErrorList", erros);
	}

	@KSMethod
	public void open(String modelType, Map<String, Object> doc) {
		// Defaults to PC unless the model type starts with Mob, so MobileBill gives false; an isPC
		// entry in doc overrides this and must be a Boolean.
		boolean isPC = !modelType.startsWith("Mob");
		if (doc.containsKey("isPC")) {
			isPC = (Boolean) doc.get("isPC");
		}
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "open", modelType, isPC, doc);
		// Sends the ext-limit config after the client open call, then caches the doc as it was
		// passed in as the designer content.
		setDesignerConfig(doc);
		getView().getPageCache().put("designer_content", SerializationUtils.toJsonString(doc));
	}

	/**
	 * Sends enableExtLimits to the client: true only when formmeta's EnableGlobalExtLimits is
	 * Boolean true and the master form's isv is non-empty and differs from this form's Isv. For
	 * example, limits on with master isv a and form isv b gives true, while equal isv values or
	 * limits off give false. A null doc or missing formmeta sends nothing.
	 */
	private void setDesignerConfig(Map<String, Object> doc) {
		if (doc == null) {
			return;
		}
		// formmeta
		Map<String, Object> formMeta = (Map<String, Object>) doc.get("formmeta");
		if (formMeta == null) {
			return;
		}
		String currentFormIsv = (String) formMeta.get("Isv");
		String rootIsv = "";

		Map<String, Object> configMap = new HashMap<>(16);
		boolean isLimits = false;
		if (formMeta.get("EnableGlobalExtLimits") instanceof Boolean) {
			isLimits = (boolean) formMeta.get("EnableGlobalExtLimits");
		}

		String masterId = (String) formMeta.get("MasterId");
		// Without a MasterId in the metadata, the master id comes from the cached bos_formmeta row
		// for billentityid; when that row is absent masterId keeps its null or empty value.
		if (kd.bos.util.StringUtils.isEmpty(masterId)) {
			String billEntityId = (String) doc.get("billentityid");

			QFilter[] qFilter = new QFilter[] { new QFilter("id", "=", billEntityId) };
			Map<Object, DynamicObject> masterForm = BusinessDataReader.loadFromCache("bos_formmeta", qFilter);
			if (!masterForm.isEmpty()) {
				DynamicObject dynamicObject = masterForm.get(billEntityId);
				if (dynamicObject != null) {
					masterId = dynamicObject.getString("masterid");
				}
			}
		}

		QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", masterId) };
		Map<Object, DynamicObject> masterBill = BusinessDataReader.loadFromCache("bos_formmeta", qFilters);
		if (!masterBill.isEmpty()) {
			DynamicObject dynamicObject = masterBill.get(masterId);
			if (dynamicObject != null) {
				rootIsv = dynamicObject.getString("isv");
			}
		}

		if (isLimits && !kd.bos.util.StringUtils.isEmpty(rootIsv)) {
			if (!rootIsv.equals(currentFormIsv)) {
				configMap.put("enableExtLimits", true);
			} else {
				configMap.put("enableExtLimits", false);
			}
		} else {
			configMap.put("enableExtLimits", false);
		}

		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setDesignerConfig", configMap);
	}

	public void sendFieldProsLock(Map<String, Set<String>> fieldPropsLockList) {
		// Null or empty lock maps are not sent to the client.
		if (fieldPropsLockList == null || fieldPropsLockList.isEmpty()) {
			return;
		}

		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "lockProperty", fieldPropsLockList);
	}

	public void sendMulLangProperty(Map<String, Map<String, Object>> data) {
		if (data == null) {
			return;
		}
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setMulLangProperty", data);
	}

	private void fireGetPropertyAlias(PropertyEvent e) {
		if (this.listeners != null) {
			for (PropertyListener l : listeners) {
				l.getPropertyAlias(e);
			}
		}
	}

	private void fireClick(PropertyEvent e) {
		if (this.listeners != null) {
			for (PropertyListener l : listeners) {
				l.click(e);
			}
		}
	}

	private void fireCreateUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e) {
		for (CreateUIElemntListener l : createUIElementlisteners) {
			l.createUIElemntByEntityItem(e);
		}
	}

	private void fireCreateUIByType(CreateUIByTypeEvent e) {
		for (CreateUIElemntListener l : createUIElementlisteners) {
			l.createUIByType(e);
		}
	}

	private java.util.List<Map<String, Object>> getReferencedFiledList(java.util.List<Map<String, Object>> params) {
		// Uses the real-time metadata from the page cache, falling back to oldmetadata when it is
		// null or empty, and asks MetadataService which of the given fields are referenced in it.
		String metadata = getView().getPageCache().get("realtimemetadata");
		FormDesigner designer = (FormDesigner) getView().getControl("subformdesigner");
		if (kd.bos.util.StringUtils.isEmpty(metadata)) {
			metadata = getView().getPageCache().get("oldmetadata");
		}
		MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
		java.util.List<Map<String, Object>> filedReferencedList = metadataService
				.getFiledReferencedList((Map<String, Object>) SerializationUtils.fromJsonString(metadata, Map.class), params);
		return filedReferencedList;
	}

	public void showGptDialog(Map<String, Object> params) {
		ClickEvent clickEvent = new ClickEvent(this, params);
		for (ClickListener showGptDialogListener : showGptDialogListeners) {
			showGptDialogListener.click(clickEvent);
		}
	}
}
