/*
 * Queues notice, warning, error and confirm entries for a form and turns them into client actions,
 * and pushes values selected from lists to client controls. An instance keeps one list of maps per
 * message kind. Each add method appends a map. Each show method appends and then at once sends
 * that kind's whole list through the client view proxy. sendToAction sends every non-empty list
 * together. The static methods use no instance state: they load the selected rows' data, build a
 * map of field name, client type, row index, values and ids, and invoke a named method on a client
 * control.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.ErrorLevel;

/**
 * 消息代理类
 */
public class MessageProxy {
	/**
	 * Pending entries per kind, in the order they were added. Nothing in this class removes them,
	 * so a later send repeats entries already sent from the same list.
	 */
	List<Map<String, Object>> noticeMessageListMap = new ArrayList<>();
	List<Map<String, Object>> warningMessageListMap = new ArrayList<>();
	List<Map<String, Object>> errorMessageListMap = new ArrayList<>();
    List<Map<String, Object>> confirmMessageListMap = new ArrayList<>();

	IFormView formView;
	/**
	 * Looked up once in the constructor from the form view's services; every instance-level send
	 * goes through it.
	 */
	IClientViewProxy viewProxy;

	/**
	 * Map keys shared by notice, warning and confirm entries; error entries use their own title
	 * and info keys.
	 */
	private static final String TITLE = "title";
	private static final String OPTION = "option";
	private static final String ID = "id";
	private static final String MSG = "msg";

	public MessageProxy(IFormView formView) {
		this.formView = formView;
		this.viewProxy = (IClientViewProxy) this.formView.getService(IClientViewProxy.class);
	}

	/**
	 * 
	 * 功能描述：提示信息
	 * 
	 * @param titile
	 *            标题
	 * @param message
	 *            内容
	 */
	public void showNotice(String titile, Object message) {
		// A null id makes addNotice generate one. The action receives the whole notice list, so
		// notices queued earlier with addNotice go out together with this one.
		addNotice(null, titile, message);
		this.viewProxy.addAction(MessageType.Notice.toString(), noticeMessageListMap);
	}

	public void addNotice(String titile, Object message) {
		addNotice(null, titile, message);
	}
	
	/**
	* @Description: 增加提示
	* @param id
	* @param titile	  
	* @param message  
	*/
	public void addNotice(Object id, String titile, Object message) {
		Map<String, Object> noticeMessageMap = new HashMap<>();
		// A caller-supplied id is stored as given; otherwise a fresh Uuid16 string is used, so
		// every notice entry has an id.
		noticeMessageMap.put(ID, id == null ? Uuid16.create().toString() : id);
		noticeMessageMap.put(TITLE, titile);
		noticeMessageMap.put(MSG, message);
		// Notices and warnings carry no button option.
		noticeMessageMap.put(OPTION, MessageBoxOptions.None);
		noticeMessageListMap.add(noticeMessageMap);
	}

	/**
	 * 
	 * 功能描述：警告信息
	 * 
	 * @param message
	 */
	public void showWarning(String titile, Object message, ErrorLevel errorLevel) {
		addWarning(titile, message, errorLevel);
		// Sent under MessageType.Advise, carrying every warning queued so far.
		this.viewProxy.addAction(MessageType.Advise.toString(), warningMessageListMap);
	}


	public void addWarning(String titile, Object message, ErrorLevel errorLevel) {
		addWarning(null, titile, message, errorLevel);
	}
	
	public void addWarning(Object id, String titile, Object message, ErrorLevel errorLevel) {
		Map<String, Object> warningMessageMap = new HashMap<>();
		warningMessageMap.put(ID, id == null ? Uuid16.create().toString() : id);
		warningMessageMap.put(TITLE, titile);
		warningMessageMap.put(MSG, message);
		warningMessageMap.put(OPTION, MessageBoxOptions.None);
		// The ErrorLevel is stored under msgType; it is the only key that sets a warning entry
		// apart from a notice entry.
		warningMessageMap.put("msgType", errorLevel);
		warningMessageListMap.add(warningMessageMap);
	}

	/**
	 * 
	 * 功能描述：错误信息
	 * 
	 * @param message
	 */
	public void showError(String titile, Object message) {
		addError(titile, message);
		this.viewProxy.addAction(MessageType.Error.toString(), errorMessageListMap);
	}


	public void addError(String titile, Object message) {
		addError(null, titile, message);
	}
	
	public void addError(Object id, String titile, Object message) {
		Map<String, Object> errorMessageMap = new HashMap<>();
		// Error entries are keyed errorTitle and errorInfo rather than title and msg, and carry no
		// id entry.
		errorMessageMap.put("errorTitle", titile);
		errorMessageMap.put("errorInfo", message);
		errorMessageMap.put(OPTION, MessageBoxOptions.None);
		errorMessageListMap.add(errorMessageMap);
	}


	/**
	 * 
	 * 功能描述：显示确认框
	 * 
	 * @param messageBoxOptions
	 *            推荐使用YesNo 或 OkCancel
	 * @param message
	 */
	public void showConfirm(String titile, Object message, MessageBoxOptions messageBoxOptions) {
		addConfirm(titile,message,messageBoxOptions);
		// Sent under MessageType.Confirm with every confirm entry queued so far, including ones
		// added through addConfirm.
		this.viewProxy.addAction(MessageType.Confirm.toString(), confirmMessageListMap);
	}


	/**
	 * 
	 * 功能描述：增加确认框
	 * 
	 * @param messageBoxOptions
	 *            推荐使用YesNo 或 OkCancel
	 * @param message
	 */
	public void addConfirm(String titile, Object message, MessageBoxOptions messageBoxOptions) {
		Map<String, Object> confirmMessageMap = new HashMap<>();
		// Unlike the other kinds, confirm entries have no id and keep the caller's
		// MessageBoxOptions instead of None.
		confirmMessageMap.put(TITLE, titile);
		confirmMessageMap.put(MSG, message);
		confirmMessageMap.put(OPTION, messageBoxOptions);
		confirmMessageListMap.add(confirmMessageMap);
	}

	/**
	 * 
	 * 功能描述：发送所有已添加的消息
	 * 
	 */
	public void sendToAction() {
		// Sends the lists in a fixed order: notices, warnings, errors, confirms, and an empty list
		// produces no action. The action names here are string literals, not the MessageType names
		// used by the show methods.
		if (!noticeMessageListMap.isEmpty()) {
			this.viewProxy.addAction("ShowNotificationMsg", noticeMessageListMap);
		}
		if (!warningMessageListMap.isEmpty()) {
			this.viewProxy.addAction("ShowWarnningMsg", warningMessageListMap);
		}
		if (!errorMessageListMap.isEmpty()) {
			this.viewProxy.addAction("showErrMsg", errorMessageListMap);
		}
		if (!confirmMessageListMap.isEmpty()) {
			this.viewProxy.addAction("showConfirm", confirmMessageListMap);
		}
	}
	
	/**
	 * Mobile entry point: it always loads values through SimpleBaseData, even for
	 * setCommonF7Value.
	 */
	public static void sendBaseDataSetValueActionForMob(String key, String fieldKey, String fieldName,
			BasedataEntityType entityType, ListSelectedRowCollection rows, IFormView formView, int clientType,
			int rowIndex, String clientMethodName) {
		sendBaseBaseSetValueActionInner(key, fieldKey, fieldName, entityType, rows, formView, clientType, rowIndex,
				clientMethodName, true);
	} 

	/**
	 * Desktop entry point: for setCommonF7Value it sends primary keys instead of loaded values.
	 */
	public static void sendBaseDataSetValueAction(String key, String fieldKey, String fieldName,
			BasedataEntityType entityType, ListSelectedRowCollection rows, IFormView formView, int clientType,
			int rowIndex, String clientMethodName) {
		sendBaseBaseSetValueActionInner(key, fieldKey, fieldName, entityType, rows, formView, clientType, rowIndex,
				clientMethodName, false);
	} 
	
	private static void sendBaseBaseSetValueActionInner(String key, String fieldKey, String fieldName,
			BasedataEntityType entityType, ListSelectedRowCollection rows, IFormView formView, int clientType,
			int rowIndex, String clientMethodName,boolean isMob ) {
		IClientViewProxy viewProxy = (IClientViewProxy) formView.getService(IClientViewProxy.class);
		Map<String, Object> clientMeta = new HashMap<>();
		clientMeta.put("fieldName", fieldName);
		clientMeta.put("clientType", clientType);
		clientMeta.put("rowIndex", rowIndex);
		// In the desktop setCommonF7Value case, value and id both become the selected rows'
		// primary keys as strings, and no data is loaded; for example, keys 101 and 102 give
		// ["101","102"] for both. Every other case loads the records from the cache and sends the
		// field's values with the loaded objects' ids.
		if(!isMob && "setCommonF7Value".equals(clientMethodName)) {
			List<String> pkValues = Arrays.stream(rows.getPrimaryKeyValues()).map(Object::toString)
					.collect(Collectors.toList());
			clientMeta.put("value", pkValues);
			clientMeta.put("id", pkValues);
		}else {
			SimpleBaseData simpleBaseData = SimpleBaseData.loadSimpleBaseData(entityType,rows,fieldKey); 
			clientMeta.put("value", simpleBaseData.getValues());
			clientMeta.put("id", simpleBaseData.getIds());
		}
		// key names the client control, and clientMethodName is the method run on it with the meta
		// map as its argument.
		viewProxy.invokeControlMethod(key, clientMethodName, clientMeta);
	} 
	
	/**
	 * 设置对象属性
	 * @param property 属性
	 * @param pList 比较对象
	 * @param mapObjects mapObjects
	 */
	private static List<Object> setNormalFieldValue(IDataEntityProperty property, BasedataEntityType entityType, List<String> pList,
													Map<Object, DynamicObject> mapObjects) {
		List<Object> values = new ArrayList<>();
		if (property != null) {
			for (DynamicObject entry : mapObjects.values()) {
				if (property.getParent() instanceof EntryType) {
					DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) entry
							.get(property.getParent().getName());
					for (DynamicObject dynamicObject : dynamicObjectCollection) {
						if (pList.contains(entry.getPkValue() + "_" + dynamicObject.getPkValue())) {
							setPropertyValue(property, values, dynamicObject);
						}
					}
				} else {
					setPropertyValue(property, values, entry);
				}
			}
		}
		return values;
	}

	/**
	 * Adds the value's string form and skips nulls, so values can be shorter than the number of
	 * loaded objects.
	 */
	private static void setPropertyValue( IDataEntityProperty property, List<Object> values, DynamicObject entry) {
		Object value = property.getValue(entry);
		if (value != null) {
			 
			    values.add(value.toString());
		}
	}
	
	/**
	 * Referenced-bill counterpart of the base data send. It loads the selected bills in one batch
	 * through the form model, then sends their ids and the values of the property found for
	 * fieldKey.
	 */
	public static void sendRefBillSetValueAction(String key, String fieldKey, String fieldName,
			BillEntityType entityType, ListSelectedRowCollection rows, IFormView formView, int clientType, int rowIndex,
			String clientMethodName) {
		IClientViewProxy viewProxy = (IClientViewProxy) formView.getService(IClientViewProxy.class);
		List<Object> pkValues = new ArrayList<>();
		// Null or empty rows give an empty key array to the batch load.
		if (rows != null && !rows.isEmpty()) {
			for (ListSelectedRow row : rows) {
				pkValues.add(row.getPrimaryKeyValue());
			}
		}

		Map<Object, DynamicObject> mapObjects = formView.getModel().loadReferenceDataBatch(entityType, pkValues.toArray(new Object[0]));

		// ids come from the objects actually loaded, so a selected key that loads nothing is
		// absent.
		List<String> ids = new ArrayList<String>(10);
		for (DynamicObject entry : mapObjects.values()) {
			ids.add(entry.getPkValue().toString());
		}

		// An unknown fieldKey falls back to the bill number property; if that is also absent,
		// values stays empty.
		IDataEntityProperty property = entityType.findProperty(fieldKey);
		if (property == null) {
			property = entityType.getProperty(entityType.getBillNo());
		}

		List<Object> values = new ArrayList<>();
		if (property != null) {
			// Values are read from each loaded bill in the same map order as ids, skipping nulls.
			for (DynamicObject entry : mapObjects.values()) {
				setPropertyValue(property, values, entry);
			}
		}
		Map<String, Object> clientMeta = new HashMap<>();
		clientMeta.put("fieldName", fieldName);
		clientMeta.put("clientType", clientType);
		clientMeta.put("rowIndex", rowIndex);
		if (values != null) {
			clientMeta.put("value", values);
		}

		if (ids != null) {
			clientMeta.put("id", ids);
		}
		viewProxy.invokeControlMethod(key, clientMethodName,clientMeta);
	}
	
	/**
	 * Overload for callers that already have ids and values: it sends them unchanged, with no
	 * loading.
	 */
	public static void sendBaseDataSetValueAction(String key, String fieldName, IFormView formView, int clientType,
			int rowIndex, String clientMethodName, List<String> ids, List<Object> values) {
		IClientViewProxy viewProxy = (IClientViewProxy) formView.getService(IClientViewProxy.class);
		Map<String, Object> clientMeta = new HashMap<>();
		clientMeta.put("fieldName", fieldName);
		clientMeta.put("clientType", clientType);
		clientMeta.put("rowIndex", rowIndex);
		clientMeta.put("value", values);
		clientMeta.put("id", ids);
		viewProxy.invokeControlMethod(key,clientMethodName, clientMeta);
	}  
}
