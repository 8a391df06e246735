/*
 * Turns server-side calls (messages, confirmations, notifications, visibility and enable changes,
 * loading masks and operation results) into named client actions queued on the IClientViewProxy
 * taken from the services map. The page cache, data model, plugin proxy and client proxy are all
 * looked up by class in that map, so they must be registered through addService before any method
 * that uses them runs. Confirmation and notification listeners are serialized to JSON into the
 * page cache under a prefixed callback id, and that same id is sent to the client. Operation
 * results are shown either inline as one message or notification, or through the modal
 * bos_operationresult form. In both cases, field error positions and group-unique messages are
 * reordered to follow the layout order found by walking the control tree and the grid
 * configurations.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.EntryType;
import kd.bos.entity.LoadingType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.FieldPos;
import kd.bos.entity.validate.GroupFieldsUniqueValidateResult;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@KSObject
@SdkPublic
public abstract class AbstractFormView implements IFormView {
	/**
	 * Registry of collaborators keyed by the exact Class object used at registration. Looking up a
	 * supertype or subtype of that key returns null, because this is a plain HashMap lookup. The
	 * getters for the client proxy, page cache, data model and plugin proxy all read from here.
	 */
	protected Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	protected FormShowParameter formShowParameter;
    /**
     * Keys compare without regard to case, so a lookup for "Name" finds an entry stored as "name".
     * getEntityFormNameMap walks these entries to pair field display names with property display
     * names.
     */
    protected Map<String, Control> cacheControls = new CaseInsensitiveMap();
	/**
	 * Holds control keys only in lower case, because addCustomControls lowers each key before
	 * adding it.
	 */
	protected Set<String> customControls = new HashSet<String>();
	protected Map<String, Object> parameter;
	private static final String MESSAGEETYPE = "messageType";
	/**
	 * Prefix for page-cache keys that hold a serialized ConfirmCallBackListener. The full key is
	 * this prefix followed by the listener's callback id, which is the same id sent to the client
	 * under "id".
	 */
	private static final String CONFIRMCALLBACKLISTENER = "ConfirmCallBackListener.";
	private final static String BOS_FORM_METADATA = "bos-form-metadata";
	private static final String CONTENT = "content";
	private static final String DURATION = "duration";
	private static final String ARGS = "args";
	private static final String DevAppId = "83bfebc800003dac";
	/**
	 * Key read from the system parameters that loadDevpotalParam returns; getDuration treats an
	 * Integer value stored there as seconds.
	 */
	public static final String SHOW_TIP_DURATION = "showtipduration";
	private static final String SPAN_TYPE_NAME = "sortErrorMsg";
	
	/**
	 * Reads the status straight from the show parameter, so it reflects the last setStatus call.
	 * Being final, subclasses cannot move where the status is kept.
	 */
	public final OperationStatus getStatus() {
		return getFormShowParameter().getStatus();
	}

	/**
	 * 设置页面状态并通知客户端
	 * 
	 * @param value
	 */
	@Override
	public void setStatus(OperationStatus value) {
		// The show parameter is updated before the client is told, so server-side reads through
		// getStatus already see the new value. Try-with-resources closes the trace span even if a
		// step throws.
		try (EntityTraceSpan span = EntityTracer.create("AbstractFormView", "AbstractFormView.setBillStatus")) {
			span.addTag("value", String.valueOf(value));

			getFormShowParameter().setStatus(value);

			// Removing any queued setFormStatus action before adding the new one means repeated
			// calls within one request leave a single status update, carrying the latest value.
			getClientProxy().removeAction("setFormStatus");
			getClientProxy().addAction("setFormStatus", value.getValue());
		}
	}

	@Override
	@KSMethod
	public <T> T getService(Class<T> clazz) {
		// Unchecked cast. Returns null when nothing is registered for clazz, and a service
		// registered under a mismatched class only fails with ClassCastException where the caller
		// uses the result.
		return (T)services.get(clazz);
	}

	@Override
	public void addService(Class<?> clazz, Object service) {
		// A second registration under the same class replaces the first.
		services.put(clazz, service);
	}

	@Override
	@KSMethod
	public void addCustomControls(String... key) {
		// Each key is lower-cased before it is stored; a null element throws NullPointerException
		// on toLowerCase.
		for (String k : key) {
			customControls.add(k.toLowerCase());
		}
	}

	@Override
	@KSMethod
	public String getPageId() {
		return getFormShowParameter().getPageId();
	}

	@Override
	@KSMethod
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	protected FormViewPluginProxy getPluginProxy() {
		return getService(FormViewPluginProxy.class);
	}

	@Override
	@KSMethod
	public void sendFormAction(IFormView view) {
		// Forwards another view's queued actions to the client, wrapped as one
		// sendDynamicFormAction aimed at that view's page id.
		List<Object> acts = view.getActionResult();
		sendFormAction(view.getPageId(), acts);
	}

	/**
	 * Bundles a list of client actions with a target page id into one sendDynamicFormAction
	 * payload. An empty list queues nothing. The synchronous path of loading also uses this method
	 * to reach the root page.
	 */
	protected void sendFormAction(String pageId, List<Object> acts) {
		if (!acts.isEmpty()) {
			Map<String, Object> arg = new HashMap<String, Object>(3);
			arg.put("pageId", pageId);
			arg.put("actions", acts);
			getClientProxy().addAction("sendDynamicFormAction", arg);
		}
	}

	/**
	 * Held only on the server; setClientReturnData is the method that sends a value to the client.
	 */
	protected Object returnData;

	@Override
	@KSMethod
	public Object getReturnData() {
		return returnData;
	}

	@Override
	@KSMethod
	public void setReturnData(Object value) {
		this.returnData = value;
	}

	@Override
	public void setClientReturnData(Object retValue) {
		// Queues setReturnData on the client; unlike setReturnData, it leaves the returnData field
		// untouched.
		this.getClientProxy().addAction("setReturnData", retValue);
	}

	@Override
	@KSMethod
	public IDataModel getModel() {
		return (IDataModel) getService(IDataModel.class);
	}

	// 父窗体
	protected IFormView parentView;

	@Override
	@KSMethod
	public IFormView getParentView() {
		// Resolved from the parent page id on the first call and cached. If getView returns null,
		// the lookup is repeated on the next call.
		if (parentView == null) {
			parentView = getView(formShowParameter.getParentPageId());
		}
		return parentView;
	}

	// 给父窗体回写数据
	protected Object returnToParentData;

	@Override
	@KSMethod
	public void returnDataToParent(Object value) {
		// Only stores the value; nothing is sent to the parent by this method.
		returnToParentData = value;
	}

	@Override
	@KSMethod
	public void executeClientCommand(String cmdName, Object... parameter) {
		// {cmdName:'',args:[]}
		Map<String, Object> jo = new HashMap<String, Object>();
		// The payload has the shape {cmdName, args}, where args is the varargs array as passed, so
		// a call with no extra arguments sends an empty array.
		jo.put("cmdName", cmdName);
		jo.put("args", parameter);
		this.getClientProxy().addAction("executeClientCommand", jo);
	}
	
	protected final static String ClientMethodCallbackCachePrefix = "ClientMethodCallback";
	
	@Override
	public void executeClientMethodCallback(String method, Map<String, Object> args, ClientCallbackListener listener) {
		// The id joins a fixed prefix with a freshly generated short uuid, so each call caches its
		// listener under a new key.
		String callbackId = ClientMethodCallbackCachePrefix + "." + Uuid8.generateShortUuid();
		this.getPageCache().put(callbackId, SerializationUtils.toJsonString(listener));
		// This writes "id" into the caller's map, which therefore must be mutable. The same id is
		// the page-cache key holding the serialized listener.
		args.put("id", callbackId);
		this.getClientProxy().addAction(method, args);
	}

	@Override
	@KSMethod
	public void showMessage(String msg) {
		showMessage(msg, "", MessageTypes.Default);
	}

	@Override
	@KSMethod
	public void showMessage(String msg, String detail, MessageTypes type) {
		// Builds one showMessage action. The keys msg, detail and messageType are always present;
		// msgcode and href are added only when msg carries them.
		Map<String, Object> jo = new HashMap<String, Object>();
		
		//解析带msgcode的JSON消息
		if(msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			// A message counts as JSON only when it contains both "msgcode": and "msg": as quoted
			// keys. It is then parsed into a map, and the display text becomes its msg value;
			// other keys in that JSON, apart from msgcode and href, are ignored.
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(msg, Map.class);
			String msgcode = postMap.get("msgcode");
			msg = postMap.get("msg");
			// msgcode and href are forwarded unless the tenant property bos.hottips.on equals
			// FALSE in any letter case. A missing property (null) therefore keeps them.
			String tenantId = RequestContext.get().getTenantId();
			String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId);//默认开启
			if (!"FALSE".equalsIgnoreCase(tipsOn)) {
				jo.put("msgcode", msgcode);
				jo.put("href", postMap.get("href"));
			}
		}
		
		//解析带msgcode的JSON消息
		if(detail != null && detail.contains("\"msgcode\":") && detail.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(detail, Map.class);
			// For detail, only the parsed msg value is kept; its msgcode and href are never sent.
			detail = postMap.get("msg");
		}
		
		// A null msg or detail becomes an empty string and a null type falls back to
		// MessageTypes.Default, so the client always receives all three keys.
		jo.put("msg", msg == null ? "" : convertToFormName(msg));
		jo.put("detail", detail == null ? "" : convertToFormName(detail));
		jo.put(MESSAGEETYPE, (type == null ? MessageTypes.Default : type).getValue());
		this.getClientProxy().addAction("showMessage", jo);
	}

	@KSMethod
	public void showMessage(String msg, String type, ConfirmCallBackListener callBack) {
		// The type is given by enum constant name; a name that matches no MessageTypes constant
		// throws IllegalArgumentException from valueOf.
		this.showMessage(msg, MessageTypes.valueOf(type), callBack);
	}

	@Override
	public void showMessage(String msg, MessageTypes type, ConfirmCallBackListener callBack) {
		Map<String, Object> jo = new HashMap<String, Object>();
		// The listener is cached under ConfirmCallBackListener.<callBackId> and that id goes into
		// the payload, so both sides share one key. If no IPageCache is registered, getService
		// returns null and put throws NullPointerException.
		if (callBack != null) {
			jo.put("id", callBack.getCallBackId());
			IPageCache cache = getService(IPageCache.class);
			cache.put(CONFIRMCALLBACKLISTENER + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));

		}
		
		//解析带msgcode的JSON消息
		if (msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(msg, Map.class);
			String msgcode = postMap.get("msgcode");
			msg = postMap.get("msg");
			String tenantId = RequestContext.get().getTenantId();
			String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId); //默认开启
			if (!"FALSE".equalsIgnoreCase(tipsOn)) {
				jo.put("msgcode", msgcode);
				jo.put("href", postMap.get("href"));
			}
		}
		// Unlike the three-argument overload, this one sends no detail key. msgcode handling
		// follows the same tenant switch.
		jo.put("msg", msg == null ? "" : convertToFormName(msg));
		jo.put(MESSAGEETYPE, (type == null ? MessageTypes.Default : type).getValue());
		this.getClientProxy().addAction("showMessage", jo);
	}

	@Override
	public void showMessage(String msg, String iconfont, MessageTypes type, ConfirmCallBackListener callBack) {
		Map<String, Object> jo = new HashMap<String, Object>();
		if (callBack != null) {
			jo.put("id", callBack.getCallBackId());
			IPageCache cache = getService(IPageCache.class);
			cache.put(CONFIRMCALLBACKLISTENER + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
		}
		// The icon key is added only for a non-blank iconfont; otherwise the payload matches the
		// callback overload above.
		if (StringUtils.isNotBlank(iconfont)) {
			jo.put("icon", iconfont);
		}

		// 解析带msgcode的JSON消息
		if (msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(msg, Map.class);
			String msgcode = postMap.get("msgcode");
			msg = postMap.get("msg");
			String tenantId = RequestContext.get().getTenantId();
			String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId); // 默认开启
			if (!"FALSE".equalsIgnoreCase(tipsOn)) {
				jo.put("msgcode", msgcode);
				jo.put("href", postMap.get("href"));
			}
		}
		jo.put("msg", msg == null ? "" : convertToFormName(msg));
		jo.put(MESSAGEETYPE, (type == null ? MessageTypes.Default : type).getValue());
		this.getClientProxy().addAction("showMessage", jo);

	}

	@Override
	public void showMessage(String tempMsg, List<MessageBoxLink> msglinks, MessageTypes type, ConfirmCallBackListener callBack) {
		// Here msg is an object rather than a string: temp holds the template text and args holds
		// the link list, which is passed through unchanged. A null link list is sent as null.
		Map<String, Object> jo = new HashMap<String, Object>();
		Map<String, Object> msgObj = new HashMap<String, Object>();
		// 解析带msgcode的JSON消息
		if (tempMsg != null && tempMsg.contains("\"msgcode\":") && tempMsg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(tempMsg, Map.class);
			String msgcode = postMap.get("msgcode");
			tempMsg = postMap.get("msg");
			String tenantId = RequestContext.get().getTenantId();
			String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId); // 默认开启
			if (!"FALSE".equalsIgnoreCase(tipsOn)) {
				jo.put("msgcode", msgcode);
				jo.put("href", postMap.get("href"));
			}
		}
		msgObj.put("temp", tempMsg == null ? "" : convertToFormName(tempMsg));
		msgObj.put(ARGS, msglinks);

		if (callBack != null) {
			jo.put("id", callBack.getCallBackId());
			IPageCache cache = getService(IPageCache.class);
			cache.put(CONFIRMCALLBACKLISTENER + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
		}
		jo.put("msg", msgObj);
		jo.put(MESSAGEETYPE, (type == null ? MessageTypes.Default : type).getValue());
		this.getClientProxy().addAction("showMessage", jo);

	}

	@KSMethod
	public IClientViewProxy getClientProxy() {
		return getService(IClientViewProxy.class);
	}

	@Override
	public IPageCache getPageCache() {
		return getService(IPageCache.class);
	}

	@Override
	@KSMethod
	public void showErrMessage(String msg, String title) {
		// Title and msg are unwrapped from msgcode JSON like other messages, but neither is
		// defaulted: a null title or msg goes into the payload as null. The button option is
		// always OK.
		Map<String, Object> jo = new HashMap<String, Object>();
		MessageBoxOptions options = MessageBoxOptions.OK;

		if (title != null && title.contains("\"msgcode\":") && title.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(title, Map.class);
			title = postMap.get("msg");
		}

		if (msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(msg, Map.class);
			msg = postMap.get("msg");
		}

		jo.put("errorTitle", title);
		jo.put("errorInfo", convertToFormName(msg));
		jo.put("option", options.getValue());
		this.getClientProxy().addAction("showErrMsg", jo);
	}

	@Override
	@KSMethod
	public void showOperationResult(OperationResult operationResult) {
		// Delegates with an empty operation name, so result titles and notifications carry no
		// operation text.
		this.showOperationResult(operationResult, "");
	}
	
	@Override
	public void showPictureView(String[] urls, int activeIndex) {
		Map<String, Object> jo = new HashMap<>();
		// urls and activeIndex are sent unchanged; activeIndex is not checked against the length
		// of urls.
		jo.put("urls", urls);
		jo.put("activeIndex", activeIndex);
		this.getClientProxy().addAction("showPictureView", jo);
	}
	
	/**
	 * Builds the layout order used for error sorting: sortList collects visible field keys in
	 * control-tree order, and hideItems collects the keys of hidden ones. Returns null for list
	 * views. When the root control is not a FormRoot, both lists start empty and hideItems is
	 * filled only from the cached bill-type and layout visibility maps.
	 */
	private Map<String, List<String>> getLayoutFieldSort(){
		if(this instanceof IListView) {
			return null;
		}
		Control rootControl = this.getRootControl();
		Map<String, List<String>> layoutFieldSort = new HashMap<>(2);
		List<String> sortList = new ArrayList<>();//字段排序
		List<String> hideItems = new ArrayList<>();//隐藏字段
		if(rootControl instanceof FormRoot) {
			List<Control> items = ((FormRoot) rootControl).getItems();
			getSubItems(items, sortList, hideItems, false);
		}
		handleBillTypeOrLayout(hideItems);
		layoutFieldSort.put("sortList", sortList);
		layoutFieldSort.put("hideItems", hideItems);
		return layoutFieldSort;
	}
	
	private void handleBillTypeOrLayout(List<String> hideItems) {
		// billtype or layout
		String str = this.getPageCache().get("fieldViByBillType");
		if (StringUtils.isNotBlank(str)) {
			Map<String, Boolean> fieldViByBillType = SerializationUtils.fromJsonString(str, Map.class);
			for (Map.Entry<String, Boolean> map : fieldViByBillType.entrySet()) {
				if (!hideItems.contains(map.getKey()) && !map.getValue()) {
					hideItems.add(map.getKey());
				}
			}
		}
		String str1 = this.getPageCache().get("fieldViByLayout");
		if (StringUtils.isNotBlank(str1)) {
			Map<String, Boolean> fieldViByLayout = SerializationUtils.fromJsonString(str1, Map.class);
			for (Map.Entry<String, Boolean> map : fieldViByLayout.entrySet()) {
				if (!hideItems.contains(map.getKey()) && !map.getValue()) {
					hideItems.add(map.getKey());
				}
			}
		}
	}
	
	/**
	 * Depth-first walk that appends visible leaf keys to sortList and hidden leaf keys to
	 * hideItems. A control is hidden when it is invisible, design-hidden, fails isHide for the
	 * current status, or sits under a hidden container (passed down as isHide). Entry grids take
	 * their column order from the merged grid configuration when that is enabled and non-empty,
	 * else from the grid's init field list, else from a plain walk of their child controls.
	 */
	private void getSubItems(List<Control> items, List<String> sortList, List<String> hideItems, boolean isHide) {
		if (!items.isEmpty()) {
			for (Control item : items) {
				String itemKey = item.getKey();
				// A hidden leaf is recorded and the loop moves on. A hidden container instead
				// recurses with isHide set to true, so every leaf beneath it is recorded as
				// hidden.
				if (item.isInvisible()||item.isDesignHidden()||isHide(item) || isHide) {
					if (!(item instanceof Container)) {
						hideItems.add(itemKey);
						continue;
					}else{
						getSubItems(((Container) item).getItems(), sortList, hideItems, true);
					}
				}
				if (item instanceof EntryGrid) {
					List<Control> entryGridItems = ((Container) item).getItems();// 分录字段ap排序
					boolean isShowConfig = ((EntryGrid) item).isShowGridConfig();
					if(isShowConfig){
						GridConfigDAO gridConfigDAO = new GridConfigDAO();
						// The user's saved grid settings for this form and grid key, and the
						// runtime metadata columns, are merged by combineRuntimeMeta. Flexible
						// columns found during the merge land in flexGridConfig.
						List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(this.getFormShowParameter().getFormId(), itemKey);
						List<GridConfigurationRow> flexGridConfig = new ArrayList<>(10);
						List<GridConfigurationRow> gridConfigByMeta = GridConfigRenderUtils.getFieldApInfo(this, this.getFormShowParameter().getFormId(), itemKey);//获取meta数据
						List<GridConfigurationRow> configurationRows = combineRuntimeMeta(gridConfigByMeta, gridConfigByDB, flexGridConfig);//合并meta和用户数据
						if (!CollectionUtils.isEmpty(configurationRows)) {
							// With a merged configuration, hidden child controls are first
							// recorded from the control tree. Column order and any hidden columns
							// then come from the configuration rows, and the plain child walk is
							// skipped.
							getGridItems(entryGridItems, hideItems, false);
							getSubConfig(configurationRows, sortList ,hideItems, false);//存在用户数据，遍历用户数据
							continue;
						}
					}
					List<Map<String,String>> initField = ((EntryGrid)item).getInitField();// 分录字段init排序
					if(!CollectionUtils.isEmpty(initField)){
						// Init fields map fieldkey to an isvisible string, and getEntrySubItems
						// hides a listed key whose value does not parse as true. When two entries
						// share a fieldkey, the later one overwrites the earlier.
						Map<String, String> resMap = new HashMap<>(initField.size());
						for(Map<String,String> map : initField){
							resMap.put(map.get("fieldkey"), map.get("isvisible"));
						}
						getEntrySubItems(resMap, entryGridItems, sortList ,hideItems, false);// 遍历分录
						continue;
					}
					// Fallback when neither a grid configuration nor init fields exist: the grid's
					// child controls are walked like any container.
					getSubItems(entryGridItems, sortList, hideItems, false);// 遍历分录
					continue;
				}
				if (item instanceof Container) {
					getSubItems(((Container) item).getItems(), sortList, hideItems, false);
					continue;
				}
				sortList.add(itemKey);
			}
		}
	}
	
	/**
	 * Same walk as getSubItems without the entry-grid branch, plus one extra hiding rule. A key
	 * present in resMap whose value is not "true" (case ignored, per Boolean.parseBoolean) is
	 * hidden. Example: resMap {qty: "false", price: "true"} hides qty and keeps price in sortList
	 * if both controls are otherwise visible.
	 */
	private void getEntrySubItems(Map<String, String> resMap, List<Control> items, List<String> sortList, List<String> hideItems, boolean isHide) {
		if (!items.isEmpty()) {
			for (Control item : items) {
				String itemKey = item.getKey();
				boolean isInitField = resMap.containsKey(itemKey) && !Boolean.parseBoolean(resMap.get(itemKey));
				if (item.isInvisible() || item.isDesignHidden() || isHide(item) || isHide || isInitField) {
					if (!(item instanceof Container)) {
						hideItems.add(itemKey);
						continue;
					}else{
						getEntrySubItems(resMap, ((Container) item).getItems(), sortList, hideItems, true);
					}
				}
				if (item instanceof Container) {
					getEntrySubItems(resMap, ((Container) item).getItems(), sortList, hideItems, false);
					continue;
				}
				sortList.add(itemKey);
			}
		}
	}
	
	/**
	 * Collects only hidden keys. Visible controls outside a hidden container are skipped, hidden
	 * leaves are added, and a hidden container adds every leaf beneath it. Nothing is appended to
	 * sortList, because getSubConfig supplies the order.
	 */
	private void getGridItems(List<Control> items, List<String> hideItems, boolean isHide) {
		if (!items.isEmpty()) {
			for (Control item : items) {
				String itemKey = item.getKey();
				if (!item.isInvisible() && !item.isDesignHidden() && !isHide(item) && !isHide) {
					continue;
				}
				if (item instanceof Container) {
					getGridItems(((Container) item).getItems(), hideItems, true);
					continue;
				}
				hideItems.add(itemKey);
			}
		}
	}
	
	/**
	 * Mirrors getSubItems over configuration rows. Rows without children are leaves: row.isHide()
	 * or a hidden ancestor puts the field key into hideItems, and other leaves go to sortList in
	 * row order. A null or empty row list adds nothing.
	 */
	private void getSubConfig(List<GridConfigurationRow> gridConfigurationRows, List<String> sortList, List<String> hideItems, boolean isHide) {
		if (!CollectionUtils.isEmpty(gridConfigurationRows)) {
			for (GridConfigurationRow row : gridConfigurationRows) {
				List<GridConfigurationRow> children = row.getChildren();
				if (row.isHide()||isHide) {
					if (CollectionUtils.isEmpty(children)) {
						hideItems.add(row.getFieldKey());
						continue;
					}else{
						getSubConfig(children, sortList ,hideItems, true);
					}
				}
				if (!CollectionUtils.isEmpty(children)) {  
					getSubConfig(children, sortList ,hideItems, false);
					continue;
				}
				sortList.add(row.getFieldKey());
			}
		}
	}
	
	/**
	 * Merges saved user column settings over runtime metadata. The result holds the user rows
	 * whose keys still exist in the metadata, in user order, followed by the remaining metadata
	 * rows in metadata order; user rows whose keys are missing from the metadata are dropped.
	 * Example: metadata [a, b, c] and user [c, a, z] give [c, a, b]. flexGridConfig accumulates
	 * flexible columns across the recursion into children.
	 */
	private static List<GridConfigurationRow> combineRuntimeMeta(List<GridConfigurationRow> metaGridConfig, List<GridConfigurationRow> userGridConfig, List<GridConfigurationRow> flexGridConfig) {
		if (CollectionUtils.isEmpty(metaGridConfig)) {
			return metaGridConfig;
		}
		//把运行时的meta转为map
		Map<String, GridConfigurationRow> colsMetaMap = metaGridConfig.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, Function.identity(), (o1, o2) -> o1, LinkedHashMap::new));
		// With no user settings, the metadata list itself is returned and only its top-level
		// flexible rows are collected.
		if (CollectionUtils.isEmpty(userGridConfig)) {
			//处理伸缩属性，若该列是伸缩列，则将其分离；合并的金额列则暂不做处理
			for (GridConfigurationRow row : colsMetaMap.values()) {
				if (row instanceof FlexGridConfigRow) {
					flexGridConfig.add(row);
				}
			}//结束
			return metaGridConfig;
		}
		
		//--合并用户的配置
		List<GridConfigurationRow> newMeta = new ArrayList<>(metaGridConfig.size());
		Iterator<GridConfigurationRow> it = userGridConfig.iterator();
		while (it.hasNext()) {
			GridConfigurationRow userConfig = it.next();
			String fieldKey = userConfig.getFieldKey();
			GridConfigurationRow colMeta = colsMetaMap.get(fieldKey);
			if (colMeta != null) {
				// The user row object is reused in the result, but its display name is overwritten
				// from the metadata and its children are replaced by merging the metadata children
				// with the user's children.
				userConfig.setFieldName(colMeta.getFieldName());
				newMeta.add(userConfig);
				List<GridConfigurationRow> children = colMeta.getChildren();
				// When the metadata row has no children, the recursion returns that same null or
				// empty list. When the user has none, it returns the metadata children after
				// collecting their flexible rows.
				userConfig.setChildren(combineRuntimeMeta(children, userConfig.getChildren(), flexGridConfig));
				if (colMeta instanceof FlexGridConfigRow) {//伸缩列
					// A separate FlexGridConfigRow is built for flexGridConfig. It is copied from
					// the metadata row, keeps the metadata default-split flag, takes the user's
					// split value, and gets a copy of each merged child.
					FlexGridConfigRow flexRow = new FlexGridConfigRow();
					flexRow.copy(colMeta);
					flexRow.setDefaultSplit(((FlexGridConfigRow) colMeta).isDefaultSplit());
					flexRow.setFlexSplit(userConfig.getFlexSplit());// 设置分割比例
					//获取以前用户保存过的伸缩列信息，并进行处理
					List<GridConfigurationRow> userChildren = userConfig.getChildren();
					if (!userChildren.isEmpty()) {
						List<GridConfigurationRow> flexRowChildren = new ArrayList<>(userChildren.size());
						for (GridConfigurationRow userRow : userChildren) {
							GridConfigurationRow flexChildRow = new GridConfigurationRow();
							flexChildRow.copy(userRow);
							flexRowChildren.add(flexChildRow);
						}
						flexRow.setChildren(flexRowChildren);
					}
					flexGridConfig.add(flexRow);
				}//结束
				// Removing matched keys leaves only the metadata columns the user never saved,
				// which the loop below appends. A duplicate user key finds no entry the second
				// time and is dropped.
				colsMetaMap.remove(fieldKey);
			}
		}
		
		//把剩余的缺省配置加上//处理伸缩属性，若该列是伸缩列，则将其分离；合并的金额列则暂不做处理
		for (GridConfigurationRow row : colsMetaMap.values()) {
			if (row instanceof FlexGridConfigRow) {
				flexGridConfig.add(row);
			}
			newMeta.add(row);
		}//结束
		
		return newMeta;
	}
	
	/**
	 * Tests bits of the control's visibility value against the current status. A null value is
	 * treated as 63, which sets every bit tested here, so such a control is never hidden by this
	 * method. If the bit with value 8 is clear, the control is hidden whatever the status.
	 * Otherwise status 0, 1, 2, 4 or 5 checks bit 1, 2, 4, 16 or 32 respectively, and any other
	 * status hides nothing. Example: value 61 at status 1 gives 61 & 2 = 0, so the control is
	 * hidden.
	 */
	private boolean isHide(Control item) {
		Integer visibleValue = item.getVisibleIntegerVal();
		if (visibleValue == null) {
			visibleValue = 63;
		}
		if ((visibleValue & 8) != 8){
			return true;
		}
		boolean isHide = false;
		FormShowParameter formShowParameter = this.getFormShowParameter();
		// A bill show parameter supplies its bill status in place of the general form status.
		int statusVal = formShowParameter instanceof BillShowParameter ? ((BillShowParameter) formShowParameter).getBillStatus().getValue() : formShowParameter.getStatus().getValue();
		if ((statusVal == 0 && (visibleValue & 1) != 1)
				|| (statusVal == 1 && (visibleValue & 2) != 2)
				|| (statusVal == 2 && (visibleValue & 4) != 4)
				|| (statusVal == 4 && (visibleValue & 16) != 16)
				|| (statusVal == 5 && (visibleValue & 32) != 32)) {
			isHide = true;
		}
		return isHide;
	}

	@Override
	@KSMethod
	public void showOperationResult(OperationResult operationResult, String operateName) {
		// Field positions are resolved and sorted first. This also rewrites the result's prompt
		// fields before showOperationResultMulti reads them.
		List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
		this.showOperationAllFieldLoc(operationResult);
		// The count adds error or validation entries to successful ids, so any total above one
		// opens the result form. Example: one error plus one success gives 2.
		int size = errorInfos.size() + operationResult.getSuccessPkIds().size();


		if (size > 1) {
			this.showOperationResultMulti(operationResult, operateName);
		}else if ((!errorInfos.isEmpty())) {// 有错误列表
			// Only the first entry is shown. It is cast to OperateErrorInfo, so any other
			// IOperateInfo type here throws ClassCastException.
			OperateErrorInfo errorInfo = (OperateErrorInfo) errorInfos.get(0);
			String errorCode = errorInfo.getErrorCode();
			String msg = errorInfo.getMessage() == null ? "" : errorInfo.getMessage();
			
			// For a group-unique validation failure, the message is rebuilt from the pattern with
			// field names in layout order; otherwise the plain message is kept.
			String errMsg = sortErrMsg(operationResult, errorInfo);

			boolean atttimeoutError = ValidataErrorCode.AttTimeout.getCode().equals(errorInfo.getErrorCode());
			if(atttimeoutError){
				// The AttTimeout error code shows the raw message in a confirm box with an OK
				// button.
				showConfirm(errorInfo.getMessage(), MessageBoxOptions.OK);
			} else if (msg.length() > 40
					&& this.getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal
					&& !"datamutex".equals(errorCode)) { // 对于锁异常消息特殊处理
				// In a modal view, a message over 40 characters whose error code is not datamutex
				// goes into a message box. The box's main text is a localized failure title and
				// its detail is the full message. Example: a 55-character error in a modal form
				// takes this branch.
				this.showMessage(ResManager.loadKDString("操作失败", "AbstractFormView_0", BOS_FORM_METADATA), errorInfo.getMessage(), MessageTypes.Default);
			}else{

				// Warning and Error levels show a tip notification lasting getDuration
				// milliseconds. Any other level shows an error notification with the 3500 ms
				// default.
				if (errorInfo.getLevel() == ErrorLevel.Warning || errorInfo.getLevel() == ErrorLevel.Error) {
					this.showTipNotification(errMsg, this.getDuration());
				}else{
					this.showErrorNotification(errMsg);
				}
			}
		}else if (!operationResult.isSuccess()) {
			// A failed result with no error entries uses the result's own message. The same
			// 40-character modal rule applies, without the datamutex exception.
			String msg = operationResult.getMessage() == null ? "" : operationResult.getMessage();
			if (msg.length() > 40 && this.getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
				this.showMessage(ResManager.loadKDString("操作失败", "AbstractFormView_0", BOS_FORM_METADATA), operationResult.getMessage(), MessageTypes.Default);
			}else{
				this.showErrorNotification(operationResult.getMessage());
			}
		}else{
			// Success notifications here always last 3000 ms, independent of the configured tip
			// duration.
			Integer duration = 3000;
			this.showSuccessNotification(operationResult.getMessage(), duration);
		}
	}
	
	/**
	 * 错误提示排序
	 * @param operationResult
	 * @param errorInfo
	 * @return
	 */
	private String sortErrMsg(OperationResult operationResult, OperateErrorInfo errorInfo) {
		// Only the first GroupFieldsUniqueValidateResult found supplies the field keys. Without
		// one, the error's own message is returned.
		String errMsg = errorInfo.getMessage();

		boolean isGrpUnique = false;
		GroupFieldsUniqueValidateResult validateResult = null;
		
		List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
		for (ValidateResult validateError : validateErrors) {
			if (validateError instanceof GroupFieldsUniqueValidateResult) {
				validateResult = (GroupFieldsUniqueValidateResult)validateError;
				isGrpUnique = true;
				break;
			}
		}
		if (isGrpUnique) {
			List<String> fieldKeys = validateResult.getFieldKeys();
			errMsg = getGrpUniqueMsg(fieldKeys, errorInfo);
		}
		return errMsg;
	}

	/**
	 * Rebuilds a group-unique message by formatting the error's pattern with the quoted display
	 * names of the group's fields, ordered by their position in the layout sortList. The original
	 * message is returned for a blank pattern, for a list view (no layout order), or when any key
	 * is hidden or missing from sortList, since such a key leaves a slot empty.
	 */
	private String getGrpUniqueMsg(List<String> fieldKeys, OperateErrorInfo errorInfo) {
		String errMsg = errorInfo.getMessage();
		String patternStr = errorInfo.getPattern();
		if (StringUtils.isBlank(patternStr)) {
			return errMsg;
		}

		MainEntityType dataEntityType = getModel().getDataEntityType();
		Map<String, List<String>> layoutFieldSort = getLayoutFieldSort();
		if (layoutFieldSort != null && !layoutFieldSort.isEmpty()) {
			List<String> sortList = layoutFieldSort.get("sortList");
			List<String> hideItems = layoutFieldSort.get("hideItems");
			List<String> hideFieldKeys = new ArrayList<>(fieldKeys.size());
			
			//插入
			String[] arrFieldKey = new String[fieldKeys.size()];
			int[] arrIndex = new int[fieldKeys.size()];
			int n = 0;// n 已插入的字段个数
			// Insertion sort. Each key found in sortList is placed at slot n and moved left while
			// its layout index is smaller than its neighbour's. Example: keys [b, a] with sortList
			// [a, x, b] put b (index 2) in slot 0, then a (index 0) in slot 1, which is swapped
			// forward to give [a, b].
			for (String fieldkey : fieldKeys) {
				if (hideItems.contains(fieldkey)) {
					hideFieldKeys.add(fieldkey);
					continue;
				}
				for (int j = 0; j < sortList.size(); j++) {
					if (sortList.get(j).equals(fieldkey)) {
						int m = n;
						arrFieldKey[m] = fieldkey;
						arrIndex[m] = j;
						while (m > 0 && arrIndex[m] < arrIndex[m - 1]) {// 将这个数向前移动，移动到合适的位置才停止
							String temp = arrFieldKey[m];
							int index = arrIndex[m];
							arrFieldKey[m] = arrFieldKey[m - 1];
							arrIndex[m] = arrIndex[m - 1];
							arrFieldKey[m - 1] = temp;
							arrIndex[m - 1] = index;
							m--;
						}
						n++;
						break;
					}
				}
			}
			
			//排序完成的字段
			if (arrFieldKey.length > 0) {
				// An empty slot means fewer keys were placed than were given, so the pattern is
				// not used.
				for (String it : arrFieldKey) {
					if (it == null) {
						return errMsg;
					}
				}
			}
			
			List<String> sortFieldKeys = Arrays.stream(arrFieldKey).collect(Collectors.toList());//数组转list  Arrays.asList(arrFieldKey)会报不支持无类型的remove操作的异常
			sortFieldKeys.addAll(hideFieldKeys);
			sortFieldKeys.removeAll(Collections.singleton(null));
			
			List<String> names = new ArrayList<>(sortFieldKeys.size());
			for (String fieldKey : sortFieldKeys) {
				// Display names come from the main entity type's properties, so every key here
				// must be a property of that type.
				String name = dataEntityType.findProperty(fieldKey).getDisplayName().toString();
				names.add(name);
			}
			// Each name is wrapped in the localized quote template, the names are joined with the
			// localized separator, and the joined text becomes the single %s argument of the
			// pattern.
			String joincharacter = ResManager.loadKDString("、", "AbstractFormView_7", BOS_FORM_METADATA);
			String fldNames = names.stream().map(name -> {
				return String.format(ResManager.loadKDString("“%s”", "AbstractFormView_6", BOS_FORM_METADATA), name);
			}).collect(Collectors.joining(joincharacter));

			errMsg = String.format(patternStr, fldNames);
		}

		return errMsg;
	}
	
	/**
	 * 按照排版规则排序
	 */
	private List<FieldPos> fieldsSort(OperationResult operationResult, List<FieldPos> fieldPos){
		// Orders field positions for display: head fields first in layout order, then entry fields
		// grouped by entry key (in first-seen order) and, within each entry, by row, then hidden
		// positions in input order. Lists of zero or one element are returned as given. Positions
		// whose key is neither hidden nor in sortList, and non-head positions without an entry
		// key, are left out of the result.
		List<FieldPos> finalFieldPos = new ArrayList<FieldPos>();
		if(fieldPos.size() <= 1) {
			return fieldPos;
		}
		Map<String, List<String>> layoutFieldSort = getLayoutFieldSort();
		if (!CollectionUtils.isEmpty(layoutFieldSort)) {
			List<String> sortList = layoutFieldSort.get("sortList");
			List<String> hideItems = layoutFieldSort.get("hideItems");
			List<FieldPos> hideFieldPos = new ArrayList<>(fieldPos.size());
			
			// 插入排序
            FieldPos[] arrField = new FieldPos[fieldPos.size()];
			int[] arrIndex = new int[fieldPos.size()];
            int n = 0;    //n:为arrIndex的下标
            String fieldkey;
            // Null positions are skipped. The insertion sort below is the same as in
            // getGrpUniqueMsg, keyed on pos.getF().
            for (FieldPos pos : fieldPos) {
            	if(pos == null) {
            		continue;
            	}
            	 fieldkey = pos.getF();
            	 if (hideItems.contains(fieldkey)) {
            		 hideFieldPos.add(pos);
					continue;
				 }
                for (int j = 0; j < sortList.size(); j++) {
                    if (sortList.get(j).equals(fieldkey)) {
                    	int m = n;
                    	arrField[m] = pos;
                        arrIndex[m] = j;// 找到合适的下标
                        while (m > 0 && arrIndex[m] < arrIndex[m - 1]) {// 将这个数向前移动，移动到合适的位置才停止
                        	FieldPos temp = arrField[m];
                            int index = arrIndex[m];
                            arrField[m] = arrField[m-1];
                            arrIndex[m] = arrIndex[m - 1];
                            arrField[m - 1] = temp;
                            arrIndex[m - 1] = index;
                            m--;
                        }
                        n++;
                        break;
                    }
                }
            }
            
            List<FieldPos> sortFieldPos = Arrays.stream(arrField).collect(Collectors.toList());//数組轉集合
            // LinkedHashMap keeps entry keys in the order their first field appears in the sorted
            // array. Within an entry, rows are keyed by row number in a HashMap.
            Map<String, Map<Integer, List<FieldPos>>> entryEntityMap = new LinkedHashMap<>();
            
            for(FieldPos po : sortFieldPos) {
            	 if(po == null) {
            		continue;
            	 }
            	 boolean isHead = po.isH();
            	 if(isHead) {
            		 //表头字段直接添加
            		 finalFieldPos.add(po);
            		 continue;
            	 }
            	 String entryKey = po.getEk();
            	 if(StringUtils.isNotBlank(entryKey)) {
            		 Map<Integer, List<FieldPos>> entityPos = entryEntityMap.get(entryKey);
            		 if(entityPos == null) {
            			 entityPos = new HashMap<>();
            		 }
            		 int row = po.getR();
            		 List<FieldPos> rowPos = entityPos.get(row);
            		 if(rowPos == null) {
            			 rowPos = new ArrayList<>();
            		 }
            		 rowPos.add(po);
            		 entityPos.put(row, rowPos);
            		 entryEntityMap.put(entryKey, entityPos);
            	 }
            }
            
            if(entryEntityMap != null && !entryEntityMap.isEmpty()) {
            	for(Map.Entry<String, Map<Integer, List<FieldPos>>> mapEntry : entryEntityMap.entrySet()) {
            		Map<Integer, List<FieldPos>> rowPos =  mapEntry.getValue();
            		for(Map.Entry<Integer, List<FieldPos>> pos : rowPos.entrySet()) {
            			finalFieldPos.addAll(pos.getValue());
            		}
            	}
            }
            // Hidden positions come last, after all head and entry positions.
            finalFieldPos.addAll(hideFieldPos);
            finalFieldPos.removeAll(Collections.singleton(null));
		}
		return finalFieldPos;
	}
	
	/**
	 * Returns the tip duration in milliseconds: 3000 by default, or the Integer showtipduration
	 * parameter times 1000, so a value of 5 gives 5000. A blank form id skips the lookup,
	 * non-Integer values are ignored, and any exception while loading keeps the default.
	 */
	protected Integer getDuration() {
		int duration = 3000;
		String formId = "";

		if (this instanceof IListView) {
			formId = ((IListView) this).getBillFormId();
		} else {
			formId = this.getEntityId();
		}
		
		if (StringUtils.isNotBlank(formId)) {
			try {
				Map<String, Object> sysParam = loadDevpotalParam();
				Object durationConfig = sysParam.get(SHOW_TIP_DURATION);
				if (durationConfig instanceof Integer) {
				duration = (int)durationConfig * 1000;
			}
			} catch (Exception e) {
				// 忽略异常
			}
		}
		return duration;
	}
	
	/**
	 * Reads system parameters for the fixed application id, view type "15" and the root org id
	 * supplied by IParameterHelperService, through ParameterReader's cached loader.
	 */
	private Map<String, Object> loadDevpotalParam() {
		AppParam param = new AppParam();
		param.setAppId(DevAppId);// 开发者门户的应用编号
		param.setViewType("15");
		param.setOrgId(((IParameterHelperService) ServiceSvcFactory.getService(IParameterHelperService.class)).getParamRootOrgId());
		return ParameterReader.loadSystemParameterFromCache(param);
	}
	
	/**
	 * Public entry that always opens the result form, whatever the number of entries in the
	 * result.
	 */
	public void showOperationResultPage(OperationResult operationResult, String operateName) {
		showOperationResultMulti(operationResult, operateName);
	}

	/**
	 * Prepares and opens the modal bos_operationresult form. The whole result, including complex
	 * properties, is serialized into the page cache under operationresult. Custom parameters carry
	 * the operation name, a map from successful ids to bill numbers, up to five messages, a
	 * hasMore flag, an optional message and a summary title.
	 */
	protected void showOperationResultMulti(OperationResult operationResult, String operateName) {
		// Passes every validation message and the result message through convertToFormName,
		// writing each back into the result before it is serialized.
		errorInfoConvertToFormName(operationResult);
		List<IOperateInfo> errorOrValidateInfos = operationResult.getAllErrorOrValidateInfo();
		
		FormShowParameter parameters = new FormShowParameter();
		parameters.getOpenStyle().setShowType(ShowType.Modal);
		parameters.setFormId("bos_operationresult");
		parameters.setShowTitle(false);
		parameters.setCustomParam("operateName", operateName);
		
		 //successPkIds and billNos
		 HashMap<Object, Object> pkNumbers = new  HashMap<>();
		 // Bill numbers from the result are used when present; otherwise getNumberById supplies
		 // the map. With no successful ids, the map stays empty.
		 if(operationResult.getSuccessPkIds()!=null && !operationResult.getSuccessPkIds().isEmpty()) {
			 if(!operationResult.getBillNos().isEmpty()) {
				 pkNumbers.putAll(operationResult.getBillNos());
			 }else {
				 pkNumbers = this.getNumberById(operationResult.getSuccessPkIds());
			 }
		 }
		
		 parameters.setCustomParam("pkNumbers",pkNumbers);
		 IPageCache pageCache = getService(IPageCache.class);
		 DataEntitySerializerOption option = new DataEntitySerializerOption();
		 //允许对复杂属性进行序列化
		 option.setIncludeComplexProperty(true);
		 String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
		 pageCache.put("operationresult", serialResult);
		 //errorMsg return to client 
		 List<String> tipList = sortErrorMsg(operationResult, errorOrValidateInfos);
		 // hasMore is true when there are more than five error or validation entries, which
		 // matches the five-message cap in sortErrorMsg.
		 parameters.setCustomParam("hasMore", errorOrValidateInfos.size() > 5);
		 parameters.setCustomParam("errorMsg", tipList);

		 String message = operationResult.getMessage();
		 // The result message is passed on only when it is non-blank and its message type is 1.
		 if(StringUtils.isNotBlank(message) && operationResult.getMessageType() == 1){
			 parameters.setCustomParam("message", operationResult.getMessage());
		 }
		 //footer tip
		 int billCount = operationResult.getBillCount();
		 int successCount = operationResult.getSuccessPkIds().size();
		 // Failures are counted as bills minus successes. Example: billCount 10 with 7 successful
		 // ids gives 3 and selects template AbstractFormView_4, with four arguments.
		 int validError = billCount - successCount;
		 String title;
		 // With exactly one bill and known bill numbers, the title names that bill: an empty
		 // number uses AbstractFormView_1, a failure AbstractFormView_2 and a success
		 // AbstractFormView_3. A blank operation name is substituted as an empty string in every
		 // template.
		 if(operationResult.getBillCount() == 1 && !operationResult.getBillNos().isEmpty()) {
			 Map<Object,String> billNos =  operationResult.getBillNos();
			 String billNo = billNos.values().iterator().next();
			 if(StringUtils.isEmpty(billNo)) {
				 title = String.format(ResManager.loadKDString("本单%1$s失败", "AbstractFormView_1", BOS_FORM_METADATA), StringUtils.isBlank(operateName) ? "": operateName);
			 }else if(validError > 0) {
				 title = String.format(ResManager.loadKDString("“%1$s”%2$s失败", "AbstractFormView_2", BOS_FORM_METADATA),billNo,StringUtils.isBlank(operateName) ? "": operateName);
			 }else {
				 title = String.format(ResManager.loadKDString("“%1$s”%2$s成功", "AbstractFormView_3", BOS_FORM_METADATA),billNo,StringUtils.isBlank(operateName) ? "": operateName);
			 }
		 }else {
			 if (validError > 0) {
				 title = String.format(ResManager.loadKDString("共%1$s条单据，%2$s成功%3$s条，失败%4$s条", "AbstractFormView_4", BOS_FORM_METADATA), billCount,StringUtils.isBlank(operateName) ? "" : operateName, successCount, validError);
			 } else {
				 title = String.format(ResManager.loadKDString("共%1$s条单据，%2$s成功%3$s条", "AbstractFormView_5", BOS_FORM_METADATA), billCount,StringUtils.isBlank(operateName) ? "" : operateName, successCount);
			 }
		 }
		
		 parameters.setCustomParam("title", title);
		 showForm(parameters);
	}
	
	/**
	 * Builds at most five messages for the result form. When prompt positions exist and field
	 * location is enabled, the messages follow those positions' order, with group-unique messages
	 * replaced by their rebuilt form. Any rebuilt message not yet listed is appended, followed by
	 * any of the first five raw messages not already present. Otherwise the first five raw
	 * messages are used. Nulls are removed after the cap, so fewer than five may be returned.
	 */
	private  List<String> sortErrorMsg(OperationResult operationResult, List<IOperateInfo> errorOrValidateInfos){
		
        try (EntityTraceSpan span = EntityTracer.create("sortErrorMsg", "AbstractFormView.sortErrorMsg")) {
        	 List<String> tipList = new ArrayList<>() ;
        	 List<String> sortTips = new ArrayList<>();
        	 
			// 按照排版规则排序
			List<FieldPos> promptField = operationResult.getPromptField();
			boolean showOpResultFieldLoc = needShowOpResultFieldLoc()
					&& SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "showvalidatetip", true);
			if (promptField != null && !promptField.isEmpty() && showOpResultFieldLoc) {
				// LinkedHashSet drops duplicate full messages and keeps first-seen order.
				Set<String> tips = new LinkedHashSet<>(promptField.size());

				for (FieldPos pos : promptField) {
					tips.add(pos.getFullMsg());
				}
				// errorinfo中，如果有grpUnique类型的需要把错误消息改为patternMsg
				List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
				Map<String, String> grpTipMap = new HashMap<>();

				for (ValidateResult validateError : validateErrors) {
					if (validateError instanceof GroupFieldsUniqueValidateResult) {
						List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
						List<String> fieldKeys = ((GroupFieldsUniqueValidateResult) validateError).getFieldKeys();
						for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
							String grpUniqueMsg = getGrpUniqueMsg(fieldKeys, operateErrorInfo);
							// Keyed by the raw message, so two errors with identical text keep
							// only the last rebuilt version.
							grpTipMap.put(operateErrorInfo.getMessage(), grpUniqueMsg);
						}
					}
				}

				sortTips = new ArrayList<>(tips);

				
				// Each tip equal to a raw group message is replaced in place, and any rebuilt
				// message not yet listed is appended at the end.
				if (!CollectionUtils.isEmpty(grpTipMap)) {
					for (int i = 0; i < sortTips.size(); i++) {
						String tip = sortTips.get(i);
						if (grpTipMap.get(tip) != null) {
							sortTips.set(i, grpTipMap.get(tip));
						}
					}
					for (String value : grpTipMap.values()) {
						if (!sortTips.contains(value)) {
							sortTips.add(value);
						}
					}
				}
				
				int len = errorOrValidateInfos.size();
				// Only the first five raw entries are considered. A raw message is added unless it
				// is a group-unique raw message or is already listed. Example: tips [m1, m2] and
				// raw [m2, m3] give [m1, m2, m3].
				for (int i = 0; i < 5 && i < len; i++) {
					IOperateInfo errorInfo = (IOperateInfo) errorOrValidateInfos.get(i);
					String message = errorInfo.getMessage();
					if (!grpTipMap.containsKey(message) && !sortTips.contains(message)) {
						sortTips.add(message);
					}
				}

				// The extra trace tags are recorded only when the span is realtime.
				if (span.isRealtime()) {
					span.addLocaleTag("tips", tips);
					span.addLocaleTag("grpTipMap", grpTipMap);
					span.addLocaleTag("sortTips", sortTips);
				}
				int len1 = sortTips.size();
				for (int i = 0; i < 5 && i < len1; i++) {
					tipList.add(sortTips.get(i));
				}
			} else {
				int len = errorOrValidateInfos.size();
				for (int i = 0; i < 5 && i < len; i++) {
					IOperateInfo errorInfo = (IOperateInfo) errorOrValidateInfos.get(i);
					tipList.add(errorInfo.getMessage());
				}
			}
			tipList.removeAll(Collections.singleton(null));
			if (span.isRealtime()) {
				
				span.addLocaleTag("errorOrValidateInfos",errorOrValidateInfos);
				span.addLocaleTag("operationResult", operationResult);
				 
				span.addLocaleTag("tipList", tipList); 
								  
			}
			
			return tipList;
		}
		
		
	}
	
	/**
	 * Used when the result carries no bill numbers: maps each id to itself, so the result form
	 * still has one value per id. Being protected, it can be overridden by a subclass.
	 */
	protected HashMap<Object, Object> getNumberById(List<Object> pkIds) {
		HashMap<Object, Object> map = new HashMap<>();
		for (Object key : pkIds) {
			map.put(key, key);
		}
		return map;
	}
	
	@Override
	@KSMethod
	public void openUrl(String url) {
		this.getClientProxy().addAction("openUrl", url);
	}

	@Override
	@KSMethod
	public void download(String url) {
		this.getClientProxy().addAction("download", url);
	}

	@Override
	@KSMethod
	public void setVisible(Boolean value, String... ctlKeys) {

		// Fields whose property's parent is an EntryType are updated through their own field
		// control. All other keys, including keys with no control, are batched into one setVisible
		// action with an empty policy. No action is queued when every key was an entry field.
		List<String> list = new ArrayList<String>();
		for (String ctlKey : ctlKeys) {
			Control ctl = this.getControl(ctlKey);
			if (ctl instanceof FieldEdit) {
				if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
					((FieldEdit) ctl).setVisible("", value);
				}else{
					list.add(ctlKey);
				}
			}else{
				list.add(ctlKey);
			}
		}

		if (!list.isEmpty()) {
			Map<String, Object> visableMap = new HashMap<String, Object>();
			visableMap.put("policy", "");
			visableMap.put("visible", value);
			visableMap.put("keys", list.toArray());
			this.getClientProxy().addAction("setVisible", visableMap);
		}
	}

	@Override
	@KSMethod
	public void setEnable(Boolean value, String... ctlKeys) {
		// Sends all keys in one action without checking them, unlike the row overload below.
		Map<String, Object> enableMap = new HashMap<String, Object>();
		enableMap.put("policy", "");
		enableMap.put("enable", value);
		enableMap.put("keys", ctlKeys);
		this.getClientProxy().addAction("setEnable", enableMap);
	}
	
	@Override
	@KSMethod
	public void setEnable(Boolean value, int rowIndex, String... ctlKeys) {
		// Only entry fields receive a per-row enable state; other keys, including head fields, are
		// skipped without notice.
		for (String ctlKey : ctlKeys) {
			Control ctl = this.getControl(ctlKey);
			if (ctl instanceof FieldEdit && ((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
				((FieldEdit) ctl).setEnable("", value, rowIndex);
			}
		}
	}
	
	@Override
	@KSMethod
	public void showFieldTip(FieldTip tip) {
		List<FieldTip> tips = new ArrayList<FieldTip>();
		tips.add(tip);
		this.showFieldTips(tips);
	}

	@Override
	@KSMethod
	public void showFieldTips(List<FieldTip> tips) {
		if (tips != null && !tips.isEmpty()) {
			// Tips are round-tripped through JSON, so the client action carries plain maps rather
			// than FieldTip objects. Null or empty input sends nothing.
			List<Map<String, Object>> tipsList = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(tips), Map.class);
			this.getClientProxy().addAction("showFieldTips", tipsList);
		}
	}
	
	@Override
	@KSMethod
	public void showFormValidMsg(FieldPos fieldPosition) {
		List<FieldPos> fieldPositionList = new ArrayList<>();
		fieldPositionList.add(fieldPosition);
		this.showFormValidMsg(fieldPositionList);
	}
	
	@Override
	@KSMethod
	public void showFormValidMsg(List<FieldPos> fieldPositions) {
		if(fieldPositions != null && !fieldPositions.isEmpty()){
			List<Map<String, Object>> formValidMsgList = new ArrayList<Map<String,Object>>(fieldPositions.size());
			for(FieldPos fieldPos : fieldPositions){
				// Each position builds its own action data and all go out in one action; null or
				// empty input sends nothing.
				formValidMsgList.add(fieldPos.buildActionData());
			}
			this.getClientProxy().addAction("showFormValidMsg", formValidMsgList);
		}
	}

	@KSMethod
	public void showConfirm(String msg, String options) {
		// The option is given by constant name; an unknown name throws IllegalArgumentException
		// from valueOf.
		showConfirm(msg, MessageBoxOptions.valueOf(options));
	}

	@Override
	public void showConfirm(String msg, MessageBoxOptions options) {
		// The overloads from here on cascade into the eight-argument version. Missing arguments
		// are filled in as null detail and confirm type, null button names, an empty custom value
		// and an empty title.
		showConfirm(msg, options, (ConfirmCallBackListener) null);
	}

	@KSMethod
	public void showConfirm(String msg, String options, ConfirmCallBackListener callBack) {
		this.showConfirm(msg, MessageBoxOptions.valueOf(options), callBack);
	}

	@Override
	public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener callBack) {
		showConfirm(msg, options, null, callBack);
	}

	@Override
	public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack) {
		showConfirm(msg, (String) null, options, confirmTypes, callBack);
	}

	@Override
	public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack) {
		showConfirm(msg, detail, options, confirmTypes, callBack, null);
	}

	@Override
	public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps) {
		showConfirm(msg, detail, options, confirmTypes, callBack, btnNameMaps, "");
	}

	@Override
	public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue) {
		showConfirm("", msg, detail, options, confirmTypes, callBack, btnNameMaps, customValue);
	}

	@Override
	public void showConfirm(String title, String msg, MessageBoxOptions options) {
		showConfirm(title, msg, (String) null, options, null, null, null, "");
	}

	/**
	 * End of the confirm chain: caches the listener, unwraps msgcode JSON in title, msg and detail
	 * (keeping only their msg values), and queues showConfirm. Null options default to
	 * MessageBoxOptions.None and a null confirm type to Default. detail, btn_names and title are
	 * sent only when non-null, non-empty or non-blank respectively, while callbackValue is always
	 * sent, even as null.
	 */
	@Override
	public void showConfirm(String title, String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue) {
		Map<String, Object> jo = new HashMap<String, Object>();
		if (callBack != null) {
			jo.put("id", callBack.getCallBackId());
			IPageCache cache = getService(IPageCache.class);
			cache.put(CONFIRMCALLBACKLISTENER + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
		}
		
		//解析带msgcode的JSON消息
		if(title != null && title.contains("\"msgcode\":") && title.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(title, Map.class);
			title = postMap.get("msg");
		}
		
		if(msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(msg, Map.class);
			msg = postMap.get("msg");
		}
		
		if(detail != null && detail.contains("\"msgcode\":") && detail.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(detail, Map.class);
			detail = postMap.get("msg");
		}
		
		jo.put("confirmType", (confirmTypes == null ? ConfirmTypes.Default : confirmTypes).getValue());
		// Unlike showMessage, a null msg here is not replaced with an empty string.
		jo.put("msg", convertToFormName(msg));
		if (detail != null) {
			jo.put("detail", convertToFormName(detail));
		}
		jo.put("button_type", (options == null ? MessageBoxOptions.None : options).getValue());
		if (btnNameMaps != null && btnNameMaps.size() > 0) {
			jo.put("btn_names", btnNameMaps);
		}
		jo.put("callbackValue", customValue);
		if (StringUtils.isNotBlank(title)) {
			jo.put("title", title);
		}
		this.getClientProxy().addAction("showConfirm", jo);
	}

	@Override
	public void showConfirm(String tempMsg, List<MessageBoxLink> msglinks, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack) {
		showConfirm(tempMsg, msglinks, options, confirmTypes, callBack, null);
	}

	/**
	 * Link variant: msg becomes an object holding temp and args, like the link overload of
	 * showMessage. No title, detail or callbackValue is sent, and any msgcode in the template is
	 * discarded.
	 */
	@Override
	public void showConfirm(String tempMsg, List<MessageBoxLink> msglinks, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps) {
		Map<String, Object> jo = new HashMap<String, Object>();
		Map<String, Object> msgObj = new HashMap<String, Object>();
		//解析带msgcode的JSON消息
		if(tempMsg != null && tempMsg.contains("\"msgcode\":") && tempMsg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(tempMsg, Map.class);
			tempMsg = postMap.get("msg");
		}
		msgObj.put("temp", convertToFormName(tempMsg));
		msgObj.put(ARGS, msglinks);
		
		if (callBack != null) {
			jo.put("id", callBack.getCallBackId());
			IPageCache cache = getService(IPageCache.class);
			cache.put(CONFIRMCALLBACKLISTENER + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
		}
		
		jo.put("confirmType", (confirmTypes == null ? ConfirmTypes.Default : confirmTypes).getValue());
		jo.put("msg", msgObj);
		jo.put("button_type", (options == null ? MessageBoxOptions.None : options).getValue());
		if (btnNameMaps != null && btnNameMaps.size() > 0) {
			jo.put("btn_names", btnNameMaps);
		}
		this.getClientProxy().addAction("showConfirm", jo);
	}

	@Override
	@KSMethod
	public void showTopConfirm(String title, String msg, MessageBoxOptions options) {
		showTopConfirm(title, msg, null, options, null, null, null, null);
	}

	/**
	 * Same payload as the full showConfirm but queued as showGlobalConfirm, with null options
	 * defaulting to MessageBoxOptions.Minimize instead of None. The three-argument form passes a
	 * null customValue rather than an empty string.
	 */
	@Override
	@KSMethod
	public void showTopConfirm(String title, String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue) {
		Map<String, Object> jo = new HashMap<String, Object>();

		if (callBack != null) {
			jo.put("id", callBack.getCallBackId());
			IPageCache cache = getService(IPageCache.class);
			cache.put(CONFIRMCALLBACKLISTENER + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
		}
		
		//解析带msgcode的JSON消息
		if(title != null && title.contains("\"msgcode\":") && title.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(title, Map.class);
			title = postMap.get("msg");
		}
		
		if(msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(msg, Map.class);
			msg = postMap.get("msg");
		}
		
		if(detail != null && detail.contains("\"msgcode\":") && detail.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>)SerializationUtils.fromJsonString(detail, Map.class);
			detail = postMap.get("msg");
		}
		
		jo.put("confirmType", (confirmTypes == null ? ConfirmTypes.Default : confirmTypes).getValue());
		jo.put("msg", convertToFormName(msg));
		if (detail != null) {
			jo.put("detail", convertToFormName(detail));
		}
		jo.put("button_type", (options == null ? MessageBoxOptions.Minimize : options).getValue());
		if (btnNameMaps != null && btnNameMaps.size() > 0) {
			jo.put("btn_names", btnNameMaps);
		}
		jo.put("callbackValue", customValue);
		if (StringUtils.isNotBlank(title)) {
			jo.put("title", title);
		}
		this.getClientProxy().addAction("showGlobalConfirm", jo);
	}

	@Override
	@KSMethod
	public void updateUIMetadatas(Map<String, Object> ctls) {
		this.getClientProxy().addAction("updateUIMetadatas", ctls);
	}

	@Override
	@KSMethod
	public void updateControlMetadata(String key, Map<String, Object> ctl) {
		// The payload is a two-element list [key, ctl] rather than a map.
		List<Object> paras = new ArrayList<Object>(2);
		paras.add(key);
		paras.add(ctl);
		this.getClientProxy().addAction("updateControlMetadata", paras);
	}
	
	/**
	 * 通知类型 type：0 成功，1 错误，2 提示；duration为空时默认3500毫秒
	 */
	@KSMethod
	private void showNotification(String msg, Integer duration, int type) {
		// Only error notifications (type 1) keep msgcode and href from a JSON message; success and
		// tip notifications send just the text. A null duration becomes 3500 ms. This overload
		// goes through addNotificationMsg, while the link overload queues a ShowNotificationMsg
		// action.
		Map<String, Object> param = new HashMap<>();
		Integer tempDuration = duration;
		if (tempDuration == null) {
			tempDuration = 3500;
		}
		
		//解析带msgcode的JSON消息
		if (msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(msg, Map.class);
			String msgcode = postMap.get("msgcode");
			msg = postMap.get("msg");
			String tenantId = RequestContext.get().getTenantId();
			String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId); //默认开启
			if (type == 1 && !"FALSE".equalsIgnoreCase(tipsOn)) {
				param.put("msgcode", msgcode);
				param.put("href", postMap.get("href"));
			}
		}
		param.put(CONTENT, msg == null ? "" : convertToFormName(msg));
		param.put("type", type);
		param.put(DURATION, tempDuration);
		this.getClientProxy().addNotificationMsg(param);
	}
	
	/**
	 * @param msg 提示信息
	 * @param duration 时长，为空时默认3500毫秒
	 * @param type 通知类型：0 成功，1 错误，2 提示
	 * @param msglinks 提示信息附带链接配置
	 * @param callBack 回调
	 */
	@KSMethod
	private void showNotification(String msg, Integer duration, int type, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack) {
		// Links and the callback are attached only when a callback is given and the link list is
		// non-empty. In that case the listener is cached under the confirm-callback prefix and
		// hasLink is set. A link list without a callback is dropped.
		Map<String, Object> param = new HashMap<>();
		Integer tempDuration = duration;
		if (tempDuration == null) {
			tempDuration = 3500;
		}

		if (msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(msg, Map.class);
			String msgcode = postMap.get("msgcode");
			msg = postMap.get("msg");
			String tenantId = RequestContext.get().getTenantId();
			String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId); // 默认开启
			if (type == 1 && !"FALSE".equalsIgnoreCase(tipsOn)) {
				param.put("msgcode", msgcode);
				param.put("href", postMap.get("href"));
			}
		}

		param.put(CONTENT, msg == null ? "" : convertToFormName(msg));
		param.put("type", type);
		param.put(DURATION, tempDuration);

		if (callBack != null && msglinks != null && !msglinks.isEmpty()) {
			param.put(ARGS, msglinks);
			param.put("hasLink", true);
			param.put("id", callBack.getCallBackId());
			IPageCache cache = getService(IPageCache.class);
			cache.put(CONFIRMCALLBACKLISTENER + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
		}
		this.getClientProxy().addAction("ShowNotificationMsg", param);
	}

	@Override
	@KSMethod
	public void showSuccessNotification(String msg, Integer duration) {
		/**
		 * 0:success 1:error 2:tip
		 */
		this.showNotification(msg, duration, 0);
	}

	@Override
	@KSMethod
	public void showSuccessNotification(String msg, Integer duration, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack) {
		this.showNotification(msg, duration, 0, msglinks, callBack);
	}

	@Override
	@KSMethod
	public void showSuccessNotification(String msg) {
		// Success notifications without an explicit duration last 2000 ms, shorter than the 3500
		// ms default for error and tip notifications.
		this.showNotification(msg, 2000, 0);
	}

	@Override
	@KSMethod
	public void showSuccessNotification(String msg, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack) {
		this.showNotification(msg, 2000, 0, msglinks, callBack);
	}

	@Override
	@KSMethod
	public void showErrorNotification(String msg) {
		this.showNotification(msg, null, 1);
	}

	@Override
	@KSMethod
	public void showErrorNotification(String msg, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack) {
		this.showNotification(msg, null, 1, msglinks, callBack);
	}
	
	@Override
	@KSMethod
	public void showRobotMessage(String msg) {
		showRobotMessage(msg, 0);
	}

	@Override
	@KSMethod
	public void showRobotMessage(String msg, int duration) {
		// A duration of zero or less leaves out the duration key. The content is the unwrapped
		// text, with no conversion, and is sent as null when msg is null.
		Map<String, Object> param = new HashMap<>();

		if (msg != null && msg.contains("\"msgcode\":") && msg.contains("\"msg\":")) {
			@SuppressWarnings("unchecked")
			Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(msg, Map.class);
			msg = postMap.get("msg");
		}

		param.put(CONTENT, msg);
		if (duration > 0) {
			param.put(DURATION, duration);
		}
		this.getClientProxy().addAction("showRobotMessage", param);
	}

	@Override
	@KSMethod
	public void closeRobotMessage() {
		this.getClientProxy().addAction("closeRobotMessage", new HashMap<String, Object>());
	}

	@Override
	@KSMethod
	public void showTipNotification(String msg) {
		this.showNotification(msg, null, 2);
	}

	@Override
	@KSMethod
	public void showTipNotification(String msg, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack) {
		this.showNotification(msg, null, 2, msglinks, callBack);
	}

	@Override
	@KSMethod
	public void showTipNotification(String msg, Integer duration) {
		this.showNotification(msg, duration, 2);
	}

	@Override
	@KSMethod
	public void showTipNotification(String msg, Integer duration, List<MessageBoxLink> msglinks, ConfirmCallBackListener callBack) {
		this.showNotification(msg, duration, 2, msglinks, callBack);
	}

	@Override
	@KSMethod
	public void previewAttachment(Map<String, Object> fileInfo) {
		// Null or empty file info sends nothing.
		if (fileInfo != null && fileInfo.size() > 0) {
			this.getClientProxy().addAction("previewAttachment", fileInfo);
		}
	}

	@Override
	@KSMethod
	public void addClientCallBack(String callBackName) {
		// A zero duration is still sent in the payload; unlike loading, addClientCallBack never
		// leaves out the key.
		this.addClientCallBack(callBackName, 0);
	}

	@Override
	@KSMethod
	public void addClientCallBack(String callBackName, Integer duration) {
		Map<String, Object> param = new HashMap<>();
		param.put("name", callBackName);
		param.put(DURATION, duration);
		this.getClientProxy().addAction("addClientCallBack", param);
	}

	@Override
	@KSMethod
	public void showLoading(LocaleString msg) {
		this.showLoading(msg, 0);
	}
	
	@Override
	@KSMethod
	public void showProgressLoading(LocaleString msg, int progress) {
		// Progress loading is always asynchronous and has no close duration.
		this.loading(msg, true, LoadingType.Progress, progress, 0, true);
	}

	@Override
	@KSMethod
	public void showLoading(LocaleString msg, int closeDuration) {
		// Without an explicit flag, showLoading delivers asynchronously.
		this.showLoading(msg, closeDuration, true);
	}

	@Override
	@KSMethod
	public void showLoading(LocaleString msg, int closeDuration, boolean async) {
		this.loading(msg, true, LoadingType.Default, 0, closeDuration, async);
	}

	@Override
	@KSMethod
	public void hideLoading() {
		this.hideLoading(true);
	}

	@Override
	@KSMethod
	public void hideLoading(boolean async) {
		// Hiding sends visible false with no text, the default type and no duration.
		this.loading(null, false, LoadingType.Default, 0, 0, async);	
	}

	/**
	 * Builds a setPageLoading action and delivers it to the root page. With async true, it is
	 * pushed at once as JSON through the message sender, outside this response's action queue.
	 * Otherwise it is wrapped in sendDynamicFormAction for the root page and leaves with the
	 * normal response. progress is sent only for the Progress type, and a zero duration is left
	 * out.
	 */
	private void loading(LocaleString msg, boolean visiable, LoadingType type, int progress, int duration, boolean async){
		
		Map<String, Object> data = new HashMap<>();
		List<Map<String, Object>> paraList = new ArrayList<Map<String, Object>>();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		if(msg != null){
			paraMap.put("text", msg.toString());
		}
		if(type == null){
			paraMap.put("type", LoadingType.Default.getType());
		}else{
			paraMap.put("type", type.getType());
			if(LoadingType.Progress.getType().equals(type.getType())){
				paraMap.put("progress", progress);
			}
		}
		if(duration != 0) {
			paraMap.put(DURATION, duration);
		}
	
		paraMap.put("visible", visiable);		
		// The action names this view's own page id, while delivery goes to the root page.
		paraMap.put("pageId", this.getPageId());
		paraList.add(paraMap);	
		data.put("p", paraList);
		data.put("a", "setPageLoading");
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.add(data);

		if (async) {
			MsgSendFactory.getSender().send(this.getFormShowParameter().getRootPageId(), SerializationUtils.toJsonString(result));
		} else {
			List<Object> actions = new ArrayList<Object>(1);
			actions.addAll(result);
			this.sendFormAction(this.getFormShowParameter().getRootPageId(), actions);
		}
	}
	
	@Override
	@KSMethod
	public void setFormTitle(LocaleString title) {
		Map<String, Object> paraMap = new HashMap<>();
		List<Map<String, Object>> paraList = new ArrayList<Map<String, Object>>();
		// A null title is sent as null; otherwise its toString() text is used, inside a
		// one-element list.
		if (title == null) {
			paraMap.put("formTitle", title);
		}else{
			paraMap.put("formTitle", title.toString());
		}

		paraList.add(paraMap);
		this.getClientProxy().addAction("setFormTitle", paraList);
	}


	/**
	 * Rewrites each validation error message and the result message in place through
	 * convertToFormName. Nothing happens when the result, its validate result or its error list is
	 * null.
	 */
	private void errorInfoConvertToFormName(OperationResult result) {
		if (result != null && result.getValidateResult() != null
				&& result.getValidateResult().getValidateErrors() != null) {
			for (ValidateResult res : result.getValidateResult().getValidateErrors()) {
				List<OperateErrorInfo> errorInfos = res.getAllErrorInfo();
				if(kd.bos.util.CollectionUtils.isNotEmpty(errorInfos)) {
					for(OperateErrorInfo info : errorInfos) {
						info.setMessage(convertToFormName(info.getMessage()));
					}
				}
			}
			
			result.setMessage(convertToFormName(result.getMessage()));
		}
	}

	/**
	 * Returns msg as given, so every caller passes text on unchanged and null stays null.
	 */
	private String convertToFormName(String msg) {
		return msg;
	}

	
	/**
	 * For each entity name found in msg, replaces every occurrence with a numbered placeholder and
	 * records placeholder to form name in placeholderMap. The placeholder number is the map's
	 * current size, and the __n%% form switches to !!n@@ when the message already contains it.
	 * Each key is applied as a replaceAll regular expression.
	 */
	private String getLockMsg(String msg, Map<String, String> placeholderMap, Map<String, String> entityFormNameMap) {
		if (!CollectionUtils.isEmpty(entityFormNameMap)) {
			for (Map.Entry<String, String> map : entityFormNameMap.entrySet()) {
				if (msg.indexOf(map.getKey()) > -1) {
					String placeholder = this.getPlaceholder(placeholderMap.size(), true);
					if (msg.indexOf(placeholder) > -1) {
						placeholder = this.getPlaceholder(placeholderMap.size(), false);
					}
					msg = msg.replaceAll(map.getKey(), placeholder);
					placeholderMap.put(placeholder, map.getValue());
				}
			}
		}
		return msg;
	}

	/**
	 * Maps entity display names to form display names for cached field controls bound to a model
	 * property; base-data property controls use their form name on both sides. Returns null unless
	 * at least one pair differs. When a pair does differ, every other entity field with a display
	 * name is also mapped to itself.
	 */
	private Map<String, String> getEntityFormNameMap() {
		// Orders keys longest first, and equal lengths alphabetically, so iterating the map meets
		// a longer name before any shorter one. Null or empty keys compare as empty.
		Map<String, String> entityFormNameMap = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String str1, String str2) {
				if (StringUtils.isEmpty(str1)) {
					str1 = "";
				}
				if (StringUtils.isEmpty(str2)) {
					str2 = "";
				}
				if (str1.length() > str2.length()) {
					return -1;
				} else if (str1.length() < str2.length()) {
					return 1;
				} else {
					return str1.compareTo(str2);
				}
			}
		});
		boolean existDiff = false;
		Set<String> entityFormKeySet = new HashSet<>(10);
		for (Map.Entry<String, Control> map : cacheControls.entrySet()) {
			Control control = map.getValue();
			if (control instanceof FieldEdit) {
				IDataEntityProperty property = getModel().getProperty(((FieldEdit) control).getFieldKey());
				if (property == null) {
					continue;
				}
				String formName = ((FieldEdit) control).getDisplayName() == null ? ""
						: ((FieldEdit) control).getDisplayName().toString();
				if (StringUtils.isEmpty(formName)) {
					continue;
				}
				String entityName = property.getDisplayName() == null ? "" : property.getDisplayName().toString();
				if (control instanceof BasedataPropEdit) {
					entityName = formName;
				}
				if (StringUtils.isEmpty(entityName)) {
					continue;
				}
				if (!formName.equals(entityName)) {
					existDiff = true;
				}
				entityFormNameMap.put(entityName, formName);
				entityFormKeySet.add(property.getName());
			}
		}
		if (existDiff && !CollectionUtils.isEmpty(entityFormKeySet)) {
			Map<String, IDataEntityProperty> allEntityFields = getModel().getDataEntityType().getAllFields();
			for (Map.Entry<String, IDataEntityProperty> obj : allEntityFields.entrySet()) {
				if (!entityFormKeySet.contains(obj.getKey())) {
					String entityName = obj.getValue().getDisplayName() == null ? ""
							: obj.getValue().getDisplayName().toString();
					if (StringUtils.isEmpty(entityName)) {
						continue;
					}
					entityFormNameMap.put(entityName, entityName);
				}
			}
		}
		return existDiff ? entityFormNameMap : null;
	}

	/**
	 * Builds __n%% by default, or !!n@@ when isdefault is false. Example: num 2 gives __2%% or
	 * !!2@@.
	 */
	private String getPlaceholder(int num, boolean isdefault) {
		String reg = "__".concat(num + "").concat("%%");
		if (!isdefault) {
			reg = "!!".concat(num + "").concat("@@");
		}
		return reg;
	}
	
	/**
	 * Acts only when needShowOpResultFieldLoc returns true and the tenant's showvalidatetip
	 * property, which defaults to true, is on. Each prompt position whose field key names a field
	 * control directly is copied. When the form has a binder map, every other control bound to
	 * that property also gets a copy carrying its own control key. The copies are sorted by
	 * layout, written back as the result's prompt fields and sent through showFormValidMsg.
	 */
	public  void showOperationAllFieldLoc(OperationResult operationResult) {
		if (needShowOpResultFieldLoc()
				&& SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "showvalidatetip", true)) {
			List<FieldPos> promptFieldPositions = operationResult.getPromptField();
			if (promptFieldPositions == null || promptFieldPositions.isEmpty()) {
				return;
			}
			boolean isHasBinderMap = this.getFormShowParameter().getFormConfig().isHasBinderMap();
			// A HashSet collapses positions that are equal under FieldPos equality.
			Set<FieldPos> clientDatas = new HashSet<>(promptFieldPositions.size());
			BinderMap binderMap = null;
			if (isHasBinderMap) {
				binderMap = FormMetadataCache.getBinderMap(this.getFormShowParameter().getFormId());
			}
			for (FieldPos pos : promptFieldPositions) {
				// Positions without a field key are skipped entirely, including the binder lookup.
				if (StringUtils.isBlank(pos.getF())) {
					continue;
				}
				Control control = this.getControl(pos.getF());
				if (control instanceof FieldEdit
						&& StringUtils.equalsIgnoreCase(((FieldEdit) control).getFieldKey(), pos.getF())) {
					clientDatas.add(FieldPos.copy(pos));
				}
				if (binderMap == null) {
					continue;
				}
				// The binder lookup uses the lower-cased field key, while the control lookups
				// above use the key as given.
				List<String> sf = binderMap.getMap().get(pos.getF().toLowerCase());
				if (sf == null || sf.isEmpty()) {
					continue;
				}
				for (String ctlKey : sf) {
					if (StringUtils.isBlank(ctlKey)) {
						continue;
					}
					Control refCtl = this.getControl(ctlKey);
					if (refCtl instanceof FieldEdit && ((FieldEdit) refCtl).getProperty() != null
							&& StringUtils.equalsIgnoreCase(((FieldEdit) refCtl).getProperty().getName(), pos.getF())) {
						FieldPos data = FieldPos.copy(pos);
						data.setF(refCtl.getKey());
						clientDatas.add(data);
					}
				}
			}
			
			if (!clientDatas.isEmpty()) {
				List<FieldPos> fieldPos = this.fieldsSort(operationResult,new ArrayList<FieldPos>(clientDatas));
				// Writing the sorted list back means sortErrorMsg, called later from
				// showOperationResultMulti, reads the positions in layout order.
				operationResult.setPromptField(fieldPos);
				this.showFormValidMsg(fieldPos);
			}
		}
	}
	
	/**
	 * Returns false here, so field locating and position-ordered tips stay off unless a subclass
	 * overrides it.
	 */
	protected boolean needShowOpResultFieldLoc() {
		return false;
	}

}
