/*
 * Describes how a form is to be opened: form and page ids, open style, status, permission flags,
 * and custom and client parameters. The static factory createFormShowParameter turns a request map
 * into the subclass registered in ptypes for the form's model type. It copies matching keys onto
 * bean properties and stores every other key as a custom parameter. createClientConfig loads
 * FormConfig from the metadata cache when it is unset, adds proxy plugins, runs the plugin events
 * (preOpenForm, loadCustomControlMetas, setWaterMarkInfo) and builds the map sent to the client. A
 * FormShowParameterBuilder found by simple class name can replace both the view class and that
 * map.
 */
package kd.bos.form;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheData;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.CloudInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorPageCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.rule.DecodeRulesHandle;
import kd.bos.form.watermark.WaterMark;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.SelectedRowCondition;
import kd.bos.list.SelectedRowValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.image.IImageService;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.share.ShareInfo;
import kd.bos.share.ShareUrlService;
import kd.bos.url.UrlService;
import kd.bos.utils.TabLayoutUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;

@KSObject
@SdkPublic
public class FormShowParameter implements Serializable
{
	private static final long serialVersionUID = 8537231501643197810L;

	protected static final String FORM_SETTING = "FormSetting";
	
	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	/**
	 * Used only by getWaterMarkInfoFromSetting to log which key the watermark lookup uses.
	 */
	private static final Log log = LogFactory.getLog("FormShowParameter");

	private boolean debugModel;

	private String parentFormId;

	private String formId;

	private OpenStyle openStyle;

	private String parentPageId;

	private String pageId;

	protected String appId;

	private String rootPageId;

	/**
	 * Free-form key/value bag. createFormShowParameter fills it with every request key that has no
	 * writable property. The whole map cannot be replaced through setCustomParams once endInit has
	 * run.
	 */
	private Map<String, Object> customParams = new HashMap<String, Object>();

	/**
	 * Filled by setClientParam and sent to the client under "clientParams", but only when it holds
	 * at least one entry.
	 */
	private Map<String, Object> clientParams = new HashMap<String, Object>();

	private String caption;

	private String subSystemId;

	/**
	 * Sent to the client only when it differs from none.
	 */
	private AnimationType animationType = AnimationType.none;

	/**
	 * Only a false value is written to the client config; true is left implied.
	 */
	private boolean is_ShowTitle = true;

	private boolean is_ShowClose = true;

	private boolean is_ListentimerElapsed = false;

	protected FormConfig formConfig;

	private boolean hasRight;

	private String permissionItemId;

	private int cancelRight;

	private boolean cancelDataRight;

	private CloseCallBack closeCallBack;

	/**
	 * Compared against System.currentTimeMillis in isMeetExpireThreshold, so it holds an epoch
	 * time in milliseconds.
	 */
	private long cacheExpireTime;

	/**
	 * Changes only when a system property allows it; see setSendToClient.
	 */
	private boolean sendToClient;

	private boolean is_ShowFullScreen;

	/**
	 * When false, loadWaterMarkInfo returns before asking plugins or services, so the config gets
	 * no "watermark" entry.
	 */
	private boolean showWaterMark = Boolean.TRUE;

	private String shareId;

	/**
	 * Starts as ADDNEW, and ADDNEW is never written to the client config; only other statuses add
	 * a "status" entry.
	 */
	protected OperationStatus status = OperationStatus.ADDNEW;

	/**
	 * Set by endInit and cleared by beginInit; while it is true, setCustomParams throws instead of
	 * swapping the map.
	 */
	private boolean is_Initialized;

	@SdkInternal
	public String toString() {
		return ControlTypes.toJsonString(this);
	}

	@SdkInternal
	public static String toJsonString(FormShowParameter type) {
		return ControlTypes.toJsonString(type);
	}
	
	@SdkInternal
	public static FormShowParameter fromJsonString(String str) {
		return (FormShowParameter) ControlTypes.fromJsonStringToObj(str);
	}
	
	/**
	 * Appends a plugin entry flagged as dynamic to the form config's plugin list and records the
	 * class name on a trace span.
	 */
	public void addCustPlugin(String pluginClassName) {
		EntityTraceSpan span = EntityTracer.create("formshowparameter","addCustPlugin");
		try {
			span.addLocaleTag("pluginName",pluginClassName);
			Plugin plugin = new Plugin();
			plugin.setDynamicPlugin(true);
			plugin.setClassName(pluginClassName);
			// The config may still be unset on a freshly built parameter, so it is loaded from
			// metadata before the plugin list is touched.
			initFormConfig();
			formConfig.getPlugins().add(plugin);
		} finally{
			// The finally block closes the span even when loading the config or adding the plugin
			// throws.
			if(span != null){
				span.close();
			}
		}
	}

	@SdkInternal
	public List<IFormPlugin> createPlugin() {
		return formConfig.createPlugin(getScriptPluginClass(), getFormId());
	}

	@SdkInternal
	public static FormShowParameter createFormShowParameter(Map<String, Object> openParameter) {
		FormShowParameter showParameter;
		String formId = (String) openParameter.get("formId");
		String type = (String) openParameter.get("type");
		// A list request builds its parameter directly from billFormId and parses the
		// list-specific keys, without looking up form metadata.
		if ("list".equals(type)) {
			ListShowParameter lShowParameter = new ListShowParameter();
			String billFormId = (String) openParameter.get("billFormId");
			lShowParameter.setBillFormId(billFormId);

			setListShowParameter(openParameter, lShowParameter);

			showParameter = lShowParameter;
		} else if ("mobilelist".equals(type)) {
			MobileListShowParameter mlShowParameter = new MobileListShowParameter();
			String billFormId = (String) openParameter.get("billFormId");
			
			mlShowParameter.setBillFormId(billFormId);

			showParameter = mlShowParameter;
		} else {
			// Every other request must name a form, because the model type comes from that form's
			// cached config.
			if (openParameter.get("formId") == null) {
				throw new KDException(BosErrorCode.variableNotFound, new Object[0]);
			}

			// The requested type is replaced by the metadata model type, and null falls back to
			// "form". For example, model type "bill" selects BillShowParameter from ptypes.
			FormConfig formConfig = (FormConfig) FormMetadataCache.getFormConfig(formId);
			type = formConfig.getModelType();
			if (type == null) {
				type = "form";
			}

			Class clasz = (Class) ptypes.get(type);
			showParameter = (FormShowParameter) TypesContainer.createInstance(clasz);
			// With a pkId present, the capital-S "Status" key decides: the numeric value of VIEW
			// as text gives VIEW, and any other value, absent ones included, gives EDIT. Without a
			// pkId the default ADDNEW stays.
			String pkId = (String) openParameter.get("pkId");
			if (StringUtils.isNotEmpty(pkId)) {
				String status = (String) openParameter.get("Status");
				if (Integer.toString(OperationStatus.VIEW.getValue()).equals(status))
					showParameter.setStatus(OperationStatus.VIEW);
				else {
					showParameter.setStatus(OperationStatus.EDIT);
				}
			}
			// A metadata model type of "list" leaves formConfig unset here.
			if (!(type.equals("list"))) {
				showParameter.setFormConfig(formConfig);
			}
		}
		// Runs after the pkId step above, so the pkId and Status it writes into the map reach only
		// the bean copy and custom-parameter steps below.
		if (openParameter.get("flag") != null) {
			setShareFlag(openParameter, formId, showParameter);
		}
		try {
			// These keys are dropped so they neither reach matching setters, such as setHasRight
			// or setCancelRight, through the bean copy nor land in customParams.
			openParameter.remove("appId");
			openParameter.remove("appid");
			openParameter.remove("ticket");
			openParameter.remove("hasRight");
			openParameter.remove("cancelRight");
			openParameter.remove("cancelDataRight");
			openParameter.remove("permissionItemId");
			// The lower-case "status" key is matched against enum names. An unrecognised string
			// leaves the status unchanged, but the key is still removed so the bean copy does not
			// try to convert it.
			Object status = openParameter.get("status");
			if (status instanceof String) {
				if (OperationStatus.VIEW.toString().equals(status))
					showParameter.setStatus(OperationStatus.VIEW);
				else if (OperationStatus.ADDNEW.toString().equals(status))
					showParameter.setStatus(OperationStatus.ADDNEW);
				else if (OperationStatus.EDIT.toString().equals(status)) {
					showParameter.setStatus(OperationStatus.EDIT);
				}
				openParameter.remove("status");
			}
			// "app" is taken out before the copy and applied afterwards, only when it is not
			// blank; it is the only source of appId, since "appId" and "appid" were removed above.
			String appId = (String) openParameter.remove("app");
			// A string value is URL-decoded as UTF-8 and parsed as a JSON object. Its entries are
			// merged into the existing map rather than replacing it, and the key is removed so the
			// bean copy does not hand the raw string to setCustomParams.
			Object ocp = openParameter.get("customParams");
			Map cp;
			if (ocp instanceof String) {
				String strcp = URLDecoder.decode((String) ocp, "UTF-8");
				cp = (Map) SerializationUtils.fromJsonString(strcp, Map.class);
				showParameter.getCustomParams().putAll(cp);
				openParameter.remove("customParams");
			}
			// The callback arrives as JSON and is rebuilt by a serializer that knows only the
			// CloseCallBack entity type.
			Object closeCallBackVals = openParameter.get("closeCallBack");
			if (closeCallBackVals != null) {
				List dataEntityTypes = new ArrayList(1);
				dataEntityTypes.add(OrmUtils.getDataEntityType(CloseCallBack.class));
				DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
				CloseCallBack closeCallBack = (CloseCallBack) dcJsonSerializer
						.deserializeFromString(closeCallBackVals.toString(), null);
				showParameter.setCloseCallBack(closeCallBack);
				openParameter.remove("closeCallBack");
			}
			// Each remaining key that matches a writable property is set through its setter with
			// conversion. For example, "formId" goes through setFormId and is lower-cased.
			BeanUtils.copyProperties(showParameter, openParameter);
			// Set after the bean copy so a language map under "caption" overrides whatever the
			// copy did with that key.
			Object captionStr = getCaptionStrFromOpenParam(openParameter);
			if (!(ObjectUtils.isEmpty(captionStr))) {
				showParameter.setCaption(captionStr.toString());
			}
			if (StringUtils.isNotBlank(appId)) {
				showParameter.setAppId(appId);
			}
			// Each key that has no writable property is kept as a custom parameter, so unknown
			// request keys reach plugins through getCustomParam; keys with a setter are not
			// duplicated there.
			if ((openParameter != null) && (openParameter.size() > 0)) {
				Iterator iter = openParameter.keySet().iterator();
				while (iter.hasNext()) {
					String propName = (String) iter.next();
					boolean writable = BeanUtilsBean.getInstance().getPropertyUtils()
							.isWriteable(showParameter, propName);
					if (!(writable))
						showParameter.setCustomParam(propName, openParameter.get(propName));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}

		return showParameter;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getFormId() {
		return this.formId;
	}

	@KSMethod
	public void setFormId(String value) {
		// Stored lower-case, so form ids compare case-insensitively everywhere else; the value
		// must not be null.
		this.formId = value.toLowerCase();
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getParentFormId() {
		return this.parentFormId;
	}

	@KSMethod
	public void setParentFormId(String parentFormId) {
		this.parentFormId = parentFormId;
	}

	@SimplePropertyAttribute
	@KSMethod
	public final String getParentPageId() {
		return this.parentPageId;
	}

	@KSMethod
	public final void setParentPageId(String value) {
		this.parentPageId = value;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Resolution order: a non-blank "ServiceAppId" custom parameter, then the form config's app id
	 * (null becoming "bos"), then the metadata cache. Whichever wins then passes through
	 * convertBOSAppId.
	 */
	public String getServiceAppId() {
		String serviceAppId = "";

		if (StringUtils.isNotBlank((CharSequence) getCustomParam("ServiceAppId"))) {
			serviceAppId = (String) getCustomParam("ServiceAppId");
		} else if (this.formConfig != null) {
			serviceAppId = this.formConfig.getAppId();
			serviceAppId = (serviceAppId == null) ? "bos" : serviceAppId;
		} else {
			serviceAppId = FormMetadataCache.getFormAppId(getFormId());
		}
		serviceAppId = convertBOSAppId(serviceAppId);

		return serviceAppId;
	}

	/**
	 * Only "bos" with an appId set is rewritten. If that app is outside the BOS cloud, is not in a
	 * virtual cloud and its number is not listed in bampMoveAppList, the app's number is returned.
	 * For example, an app numbered "cts" keeps "bos".
	 */
	protected String convertBOSAppId(String serviceAppId) {
		if ("bos".equals(serviceAppId) && this.appId != null) {
			AppInfo appInfo = EntityMetadataCache.getAppInfo(this.appId);

			if ((appInfo != null) && (!(BOSRuntime.isBOSCloud(appInfo.getCloudId()))
					&& (!(CloudInfo.isVirtualCloud(appInfo.getCloudId())))) && (!(isBAMPMoveApp(appInfo.getNumber())))) {
				serviceAppId = appInfo.getNumber();
			}
		}

		return serviceAppId;
	}

	private boolean isBAMPMoveApp(String bizappId) {
		if (bampMoveAppList.contains(bizappId)) {
			return true;
		}

		return false;
	}

	/**
	 * A non-blank "checkRightAppId" custom parameter overrides appId; a blank or missing value
	 * falls back to appId, which may itself be null.
	 */
	public String getCheckRightAppId() {
		String checkRightAppId = null;
		if (this.customParams.containsKey("checkRightAppId")) {
			checkRightAppId = (String) getCustomParam("checkRightAppId");
		}
		if (StringUtils.isBlank(checkRightAppId)) {
			checkRightAppId = this.appId;
		}
		return checkRightAppId;
	}

	@SimplePropertyAttribute
	@KSMethod
	public final String getPageId() {
		if (StringUtils.isBlank(this.pageId)) {
			this.pageId = UUID.randomUUID().toString().replace("-", "").replace("#", "");

			if ((getOpenStyle().getShowType() == ShowType.NewWindow)
					|| (getOpenStyle().getShowType() == ShowType.IFrame)) {
				this.pageId = "root" + this.pageId;
				this.rootPageId = this.pageId;
			}

		}

		return this.pageId;
	}

	@KSMethod
	public final void setPageId(String value) {
		this.pageId = value;
	}

	private String sessionId;

	@SimplePropertyAttribute
	@SdkInternal
	public final String getSessionId() {
		// Filled lazily from the current request's global session id; outside a request context it
		// stays blank.
		if ((StringUtils.isBlank(this.sessionId)) && (RequestContext.get() != null)) {
			this.sessionId = RequestContext.get().getGlobalSessionId();
		}
		return this.sessionId;
	}

	@SdkInternal
	public final void setSessionId(String value) {
		this.sessionId = value;
	}

	@SimplePropertyAttribute
	@KSMethod
	public final Map<String, Object> getCustomParams() {
		return this.customParams;
	}

	@KSMethod
	public void setCustomParams(Map<String, Object> value) {
		if (this.is_Initialized) {
			throw new RuntimeException(
					ResManager.loadKDString("不允许设置自定义参数对象，请使用 setCustomParam方法", "FormShowParameter_0",
							"bos-form-metadata", new Object[0]));
		}

		if (value != null)
			this.customParams = value;
	}

	@SimplePropertyAttribute
	@KSMethod
	public final String getCaption() {
		return this.caption;
	}

	@KSMethod
	public final void setCaption(String value) {
		this.caption = value;
	}

	@KSMethod
	public String getFormName() {
		if (StringUtils.isNotBlank(getCaption())) {
			return getCaption();
		}
		return getFormConfig().getCaption() == null ? "" : getFormConfig().getCaption().toString();
	}

	@SdkInternal
	public String getIdentifyFormId() {
		return getFormId();
	}

	@SimplePropertyAttribute
	@SdkInternal
	public final String getSubSystemId() {
		return this.subSystemId;
	}

	@SdkInternal
	public final void setSubSystemId(String value) {
		this.subSystemId = value;
	}

	/**
	 * Creates a default OpenStyle, because getPageId and createClientConfig read it without a null
	 * check.
	 */
	public FormShowParameter() {
		this.openStyle = new OpenStyle();
	}

	@ComplexPropertyAttribute
	@KSMethod
	public OpenStyle getOpenStyle() {
		return this.openStyle;
	}

	public void setOpenStyle(OpenStyle value) {
		this.openStyle = value;
	}

	@ComplexPropertyAttribute
	@KSMethod
	@SdkInternal
	public FormConfig getFormConfig() {
		return this.formConfig;
	}

	@SdkInternal
	public FormShowParameter getShowParameter() {
		return this;
	}

	@SdkInternal
	public void setFormConfig(FormConfig config) {
		this.formConfig = config;
	}

	@KSMethod
	public boolean isShowTitle() {
		return this.is_ShowTitle;
	}
	
	@KSMethod
	public void setShowTitle(boolean isShowTitle) {
		this.is_ShowTitle = isShowTitle;
	}

	public boolean isShowClose() {
		return this.is_ShowClose;
	}

	public void setShowClose(boolean showClose) {
		this.is_ShowClose = showClose;
	}

	@SimplePropertyAttribute(name = "isShowFullScreen")
	public boolean isShowFullScreen() {
		return this.is_ShowFullScreen;
	}

	public void setShowFullScreen(boolean isShowFullScreen) {
		this.is_ShowFullScreen = isShowFullScreen;
	}

	public boolean isShowWaterMark() {
		return this.showWaterMark;
	}

	public void setShowWaterMark(boolean showWaterMark) {
		this.showWaterMark = showWaterMark;
	}

	@SimplePropertyAttribute
	public String getShareId() {
		return this.shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	@SdkInternal
	public Map<String, Object> createClientConfig(Map<String, Object> settting) {
		initFormConfig();
		if (this.formConfig != null) {
			// Both proxy plugins are added only when a config could be loaded; later steps
			// dereference formConfig regardless.
			addDynamicProxyPlugin();

			registerKingScriptDynamicPlugin();
		}

		Map config = new HashMap(16);
		List plugins = this.getFormConfig().createPlugin(getScriptPluginClass(), getFormId());
		// The caption is put before the cancel check so the 403 answer still has a title.
		boolean notShowForm = couldnotShowForm(plugins, config);
		if (StringUtils.isNotBlank(getCaption())) {
			config.put("caption", new LocaleString(getCaption()));
		} else {
			config.put("caption", getFormConfig().getCaption());
		}
		if (notShowForm) {
			config.put("errorCode", ErrorPageCode.ERROR_403);
			return config;
		}

		IParameterReaderService parameterReaderService = (IParameterReaderService) ServiceSvcFactory
				.getService(IParameterReaderService.class);
		// The office edit mode is copied only when the cached public parameters contain a
		// non-blank file_edit_mode.
		Map paramData = parameterReaderService.loadPublicParameterFromCache();
		if ((paramData != null) && (paramData.containsKey("file_edit_mode"))
				&& (StringUtils.isNotBlank(paramData.get("file_edit_mode")))) {
			config.put("officeEditMode", paramData.get("file_edit_mode"));
		}
		config.put("parentPageId", getParentPageId());
		// Reading the page id here may generate it, and for NewWindow and IFrame styles that also
		// sets rootPageId, which the check further down relies on.
		config.put("pageId", getPageId());
		config.put("appId", getServiceAppId());
		if (getCustomParam("mainPageId") != null) {
			config.put("mainPageId", getCustomParam("mainPageId"));
		}
		if (this.status != OperationStatus.ADDNEW) {
			config.put("status", this.status.getValue());
		}
		if (StringUtils.isNotBlank(getCaption())) {
			config.put("caption", new LocaleString(getCaption()));
		} else {
			config.put("caption", getFormConfig().getCaption());
		}

		if (this.animationType != AnimationType.none) {
			config.put("animation", this.animationType);
		}
		
		// An inline CSS width or height on the open style wins over the size stored in the form
		// config; with neither, the key is left out.
		if (this.openStyle.getInlineStyleCss() != null && this.openStyle.getInlineStyleCss().getWidth() != null) {
			config.put("width", this.openStyle.getInlineStyleCss().getWidth());
		} else if (this.formConfig.getWidth() != null) {
			config.put("width", getFormConfig().getWidth().toString());
		}
		if (this.openStyle.getInlineStyleCss() != null && this.openStyle.getInlineStyleCss().getHeight() != null) {
			config.put("height", this.openStyle.getInlineStyleCss().getHeight());
		} else if (this.formConfig.getHeight() != null) {
			config.put("height", getFormConfig().getHeight().toString());
		}
		// Either the form config or this parameter can hide the title; isShowTitle is sent only as
		// false.
		if (!this.formConfig.isShowTitle()) {
			config.put("isShowTitle", Boolean.valueOf(getFormConfig().isShowTitle()));
		}
		if (!this.is_ShowTitle) {
			config.put("isShowTitle", Boolean.valueOf(this.is_ShowTitle));
		}
		if (!(this.is_ShowClose)) {
			config.put("isShowClose", Boolean.valueOf(false));
		}
		config.put("formId", getFormId());
		config.put("version", formConfig.getVersion());

		config.put("type", "kdform");

		if (isBOSDesigner()) {
			config.put("isCosmicUI", Boolean.valueOf(true));
		}

		// Lets plugins add custom control metadata before the open style and client parameters are
		// written.
		loadCustomControlMetas(plugins, config);

		config.put("openStyle", this.openStyle.getConfig());
		if (clientParams.size() > 0) {
			config.put("clientParams", clientParams);
		}

		Map fmtInfo = new HashMap();
		Map numFmtInfo = getNumFmtInfo();
		fmtInfo.put("numFmtInfo", numFmtInfo);
		// User number formats, main currency format, attachment settings and locale user info are
		// added only for a root page or a page replacing the home page; other pages get just the
		// fixed number format.
		if ((getPageId().equals(getRootPageId()))
				|| (getOpenStyle().getClientShowType() == ShowType.ReplaceHomePage)) {
			fmtInfo.put("userFmtInfo", getFmtInfo());
			fmtInfo.put("_MainCurrency_", FmtInfoUtils.getMainCurrencyFmt());

			IAttachmentService attService = (IAttachmentService) ServiceFactory.getService(IAttachmentService.class);
			config.putAll(attService.getAttSetting());

			config.put("i18nUserInfo", getI18nUserInfo());
		}
		config.put("fmtInfo", fmtInfo);

		String mobDomainUrl = UrlService.getMobileDomainContextUrl();
		config.put("mobdomainurl", mobDomainUrl);
		String imageFullUrl = UrlService.getCheckAuthImageUrl("");
		// The image URL and the file server URL come from the same call, so the two entries carry
		// the same value.
		String fileServerUrl = UrlService.getCheckAuthImageUrl("");
		config.put("fileserver", fileServerUrl);
		config.put("imageurl", imageFullUrl);
		// Falls back to "0.5" when the system property is not set.
		String imageVersion = System.getProperty("imageserver.imageversion");

		if (StringUtils.isEmpty(imageVersion))
			config.put("imgversion", "0.5");
		else {
			config.put("imgversion", imageVersion);
		}

		if (isShowFullScreen()) {
			config.put("isShowFullScreen", Boolean.valueOf(isShowFullScreen()));
		}

		RequestContext.get();
		String wsurl = System.getProperty("websocket.wsurl");
		Map wsconfig = new HashMap();
		// A websocket URL set as a system property wins; otherwise UrlService supplies it.
		if (StringUtils.isBlank(wsurl)) {
			wsurl = UrlService.getWebSocketPreUrl();
		}
		wsconfig.put("wsurl", wsurl);
		config.put("wsconfig", wsconfig);
		String attachmentfileServerUrl = UrlService.getAttachmentFullUrl("");
		config.put("attachmentserver", attachmentfileServerUrl);

		config.putAll(getImageSetting());

		loadWaterMarkInfo(plugins, config);

		loadTabLayout(config);

		config.put("bizAppId", getAppId());

		// Sends the RSA public key from DecodeRulesHandle to the client.
		config.put("publicKey", DecodeRulesHandle.getRsaPublicKey());

		config.put("kdEncoding", this.formConfig.getKdEncoding());

		config.put("invokeTimeout", Integer.valueOf(getInvokeTimeout()));

		// A builder found for this class may return its own map; when there is no builder or it
		// returns null, the map built here is used.
		return callBuilderFunc(() -> {
			return formShowParameterBuilder.createClientConfig(config);
		}, () -> {
			return config;
		});
	}

	private Map<String, Object> getImageSetting() {
		IImageService iImageService = (IImageService) ServiceFactory.getService(IImageService.class);
		Map imageSetting = iImageService.getImageSetting();
		return imageSetting;
	}

	private FileService getFileService() {
		return FileServiceFactory.getAttachmentFileService();
	}

	private Map<String, Object> getFmtInfo() {
		IInteService inteService = (IInteService) ServiceFactory.getService(IInteService.class);
		// The user id from the request context is parsed as a long, so a non-numeric id throws
		// NumberFormatException.
		Map fmt = inteService.getUserFormFormat(Long.parseLong(RequestContext.get().getUserId()));
		return fmt;
	}

	private Map<String, Object> getI18nUserInfo() {
		IInteService inteService = (IInteService) ServiceFactory.getService(IInteService.class);
		return inteService.getUserInfo(Long.parseLong(RequestContext.get().getUserId()));
	}

	/**
	 * All plugins add to one shared args object. "metas" is put only when at least one item or
	 * invisible instruction was collected, and each sub-key only when it is non-empty.
	 */
	private void loadCustomControlMetas(List<IFormPlugin> plugins, Map<String, Object> config) {
		LoadCustomControlMetasArgs e = new LoadCustomControlMetasArgs(this, config);

		for (IFormPlugin plugIn : plugins) {
			plugIn.loadCustomControlMetas(e);
		}

		List items = e.getItems();
		Map metas = new HashMap(2);

		if (e.getInvisibleInstructions().size() > 0) {
			metas.put("invisible", e.getInvisibleInstructions());
		}
		if (items.size() > 0) {
			metas.put("items", items);
		}

		if (!(metas.isEmpty()))
			config.put("metas", metas);
	}

	/**
	 * Every plugin sees preOpenForm, even after an earlier one cancels; the cancel flag and
	 * message are read once all have run.
	 */
	protected boolean couldnotShowForm(List<IFormPlugin> plugins, Map<String, Object> config) {
		PreOpenFormEventArgs e = new PreOpenFormEventArgs(this);

		for (IFormPlugin plugIn : plugins) {
			plugIn.preOpenForm(e);
		}
		if (e.isCancel()) {
			config.put("cancel", Boolean.valueOf(true));
			config.put("cancelMessage", e.getCancelMessage());
			return true;
		}
		return false;
	}

	@SdkInternal
	protected Class<?> getScriptPluginClass() {
		return FormConfig.class;
	}

	/**
	 * A fixed format map: "." and "," for the first two keys, "-" for the third, and empty strings
	 * for the last two.
	 */
	private Map<String, Object> getNumFmtInfo() {
		Map numFmtInfo = new HashMap();
		numFmtInfo.put("nds", ".");
		numFmtInfo.put("ngs", ",");
		numFmtInfo.put("cnp", "-");
		numFmtInfo.put("cpp", "");
		numFmtInfo.put("nsi", "");

		return numFmtInfo;
	}

	@SdkInternal
	public void initFormConfig() {
		if (this.formConfig == null)
			getFormConfigFromMeta();
	}

	/**
	 * Scans the plugin list from the end for an entry with the proxy's class name and appends the
	 * proxy only if none is found, so repeated createClientConfig calls do not stack duplicates.
	 */
	private void addDynamicProxyPlugin() {
		if (this.formConfig != null) {
			Plugin dynProxyPlugin = getDynProxyPlugin();

			List plugins = formConfig.getPlugins();

			for (int i = plugins.size() - 1; i >= 0; --i) {
				Plugin plugin = (Plugin) plugins.get(i);
				if ((plugin == null) || (StringUtils.isEmpty(plugin.getClassName())) || (!(plugin.getClassName()
						.equals(dynProxyPlugin.getClassName())))) {
					continue;
				}
				return;
			}

			plugins.add(dynProxyPlugin);
		}
	}

	@SdkInternal
	public Plugin getDynProxyPlugin() {
		// The order value passed is one more than the current plugin count, which places the proxy
		// after the existing plugins.
		return FormDynamicProxyPluginFactory.getProxyPlugin("1", "1", this.formConfig.getPlugins().size() + 1);
	}

	@SdkInternal
	protected void registerKingScriptDynamicPlugin() {
		KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory
				.create(KingScriptFormDynamicProxyPluginFactory.PluginObject.createFormPluginProxy(
						this.formConfig.getPlugins(), getFormId(), false));
		proxyPlugin.register();
	}

	protected void getFormConfigFromMeta() {
		// The config is taken from the cache keyed by the lower-cased form id.
		FormConfig fConfig = (FormConfig) FormMetadataCache.getFormConfig(getFormId());
		setFormConfig(fConfig);
	}

	@SdkInternal
	public IFormView createView() {
		IFormView formView = (IFormView) TypesContainer.createInstance(getViewClassImpl());
		return formView;
	}

	public IFormView createViewForWebApi() {
		// This form type always throws here.
		throw new RuntimeException("Form  no suport WebApi");
	}

	private String getViewClassImpl() {
		return callBuilderFunc(() -> {
			return formShowParameterBuilder.getViewClass();
		}, this::getViewClass);
	}

	@SdkInternal
	protected String getViewClass() {
		return "kd.bos.mvc.form.FormView";
	}

	/**
	 * Marks that the builder lookup has run, so a lookup that returned null is not repeated. Both
	 * fields are transient, so an instance restored by Java serialization looks the builder up
	 * again.
	 */
	private transient boolean isFormShowParameterBuilderInit = false;

	protected transient FormShowParameterBuilder formShowParameterBuilder;

	private FormShowParameterBuilder getBuilder() {
		if (formShowParameterBuilder == null && !isFormShowParameterBuilderInit) {
			// Looked up by simple class name; for example, a ListShowParameter instance asks for
			// "ListShowParameter". When a builder is found, it is bound to this instance.
			formShowParameterBuilder = FormShowParameterBuilder.create(getClass().getSimpleName());
			if (formShowParameterBuilder != null) {
				formShowParameterBuilder.setFormShowParameter(this);
			}
			isFormShowParameterBuilderInit = true;
		}
		return formShowParameterBuilder;
	}

	/**
	 * builderFunc runs only when a builder exists. A null result from it, or the absence of a
	 * builder, falls through to defaultFunc; if that is null too, null is returned.
	 */
	protected <R> R callBuilderFunc(Supplier<R> builderFunc, Supplier<R> defaultFunc) {
		R r = null;
		if (getBuilder() != null) {
			r = builderFunc.get();
		}
		if (r == null && defaultFunc != null) {
			r = defaultFunc.get();
		}
		return r;
	}

	@ComplexPropertyAttribute
	@KSMethod
	public CloseCallBack getCloseCallBack() {
		return this.closeCallBack;
	}

	@KSMethod
	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	@KSMethod
	public <T> T getCustomParam(String name) {
		return (T) this.customParams.get(name);
	}

	@KSMethod
	public void setCustomParam(String name, Object value) {
		this.customParams.put(name, value);
	}

	@KSMethod
	public void setClientParam(String name, Object value) {
		this.clientParams.put(name, value);
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getRootPageId() {
		return this.rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}

	@KSMethod
	public OperationStatus getStatus() {
		return this.status;
	}

	@KSMethod
	public void setStatus(OperationStatus value) {
		this.status = value;
	}

	@SdkInternal
	@SimplePropertyAttribute
	public int getStatusValue() {
		return this.status.getValue();
	}

	@SdkInternal
	public void setStatusValue(int statusValue) {
		// Converts the stored int back to the enum, which is the form used when the status travels
		// as a number.
		this.status = OperationStatus.forValue(statusValue);
	}

	public String getSettingKey() {
		// For example, form id "abc" gives "abc.FormSetting".
		return getFormId() + "." + "FormSetting";
	}

	@SdkInternal
	public void beginInit() {
		this.is_Initialized = false;
	}

	@SdkInternal
	public void endInit() {
		this.is_Initialized = true;
	}

	@SdkInternal
	public boolean isInitialized() {
		return this.is_Initialized;
	}

	@SdkInternal
	public boolean isListentimerElapsed() {
		return this.is_ListentimerElapsed;
	}

	@SdkInternal
	public void setListentimerElapsed(boolean isListentimerElapsed) {
		this.is_ListentimerElapsed = isListentimerElapsed;
	}

	@SimplePropertyAttribute(name = ("DebugModel"))
	public boolean isDebugModel() {
		return this.debugModel;
	}

	public void setDebugModel(boolean debugModel) {
		this.debugModel = debugModel;
	}

	public AnimationType getAnimationType() {
		return this.animationType;
	}

	public void setAnimationType(AnimationType animationType) {
		this.animationType = animationType;
	}

	@SimplePropertyAttribute(name = ("HasRight"))
	public boolean isHasRight() {
		return this.hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	@SimplePropertyAttribute(name = ("CancelRight"))
	public int getCancelRight() {
		return this.cancelRight;
	}

	public void setCancelRight(int cancelRight) {
		this.cancelRight = cancelRight;
	}

	@SimplePropertyAttribute(name = ("CancelDataRight"))
	public boolean isCancelDataRight() {
		return this.cancelDataRight;
	}

	public void setCancelDataRight(boolean cancelDataRight) {
		this.cancelDataRight = cancelDataRight;
	}

	public String getPermissionItemId() {
		// Returns a fixed built-in id whenever no id, or only a blank one, was set.
		return StringUtils.isBlank(this.permissionItemId) ? "47150e89000000ac" : this.permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	@SimplePropertyAttribute
	@SdkInternal
	public long getCacheExpireTime() {
		return this.cacheExpireTime;
	}

	@SdkInternal
	public void setCacheExpireTime(long cacheExpireTime) {
		this.cacheExpireTime = cacheExpireTime;
	}

	@SdkInternal
	public boolean isMeetExpireThreshold() {
		long expireThreshold = System.currentTimeMillis() - this.cacheExpireTime;
		Random random = new SecureRandom();
		Double val = Double.valueOf(random.nextDouble() + 1.2D);
		return (expireThreshold > CacheKeyUtil.getPageCacheKeyTimeout() / val.doubleValue() * 1000.0D);
	}

	@SdkInternal
	public QingCachedFormParameter createQingCachedFormParameter() {
		// Carries only form id, app id, caption and the custom parameter map into the cached
		// parameter.
		return new QingCachedFormParameter(getFormId(), getAppId(), getCaption(), getCustomParams());
	}

	@SdkInternal
	public boolean isSendToClient() {
		return this.sendToClient;
	}

	@KSMethod
	public void setSendToClient(boolean sendToClient) {
		if (("true".equals(System.getProperty("allowformsendToClient")))
				|| ("true".equals(System.getProperty("audit.enable")))) {
			this.sendToClient = sendToClient;
		}
	}

	private void loadWaterMarkInfo(List<IFormPlugin> plugins, Map<String, Object> config) {
		EntityTraceSpan span = EntityTracer.create("formshowparameter","loadWaterMarkInfo");
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("loadWaterMarkInfo  start ").append("\n");
			// The early return still closes the span through the finally block.
			if (!(this.showWaterMark)) {
				return;
			}

			// A watermark set by any plugin wins over the stored setting; if several plugins set
			// one, the one left on the args after the loop is used.
			LoadWaterMarkInfoEventArgs e = new LoadWaterMarkInfoEventArgs(this);
			WaterMark waterMark = null;
			for (IFormPlugin plugIn : plugins) {
				plugIn.setWaterMarkInfo(e);
			}

			if (e.getWaterMark() != null) {
				waterMark = e.getWaterMark();
				builder.append("LoadWaterMarkInfoEventArgs getWaterMark is --- ").append(
						SerializationUtils.toJsonString(waterMark)).append("\n");
			} else {
				waterMark = getWaterMarkInfoFromSetting();
				builder.append("getWaterMarkInfoFromSetting is --- ").append(SerializationUtils.toJsonString(waterMark))
						.append("\n");
			}

			// The watermark service fills in the text before the result is stored, and the result
			// may differ from what was passed in.
			IWaterMarkProxy wmservice = (IWaterMarkProxy) ServiceFactory.getService(IWaterMarkProxy.class);
			waterMark = wmservice.setWaterMarkText(waterMark);
			config.put("watermark", waterMark);
			builder.append("return final result is --- ").append("SerializationUtils.toJsonString(waterMark)")
					.append("\n");
			// The log built up here is attached to the span only for realtime spans.
			if (span.isRealtime()) {
				span.addTag("loadWaterMarkInfoLog", builder.toString());
			}
		} finally{
			if(span != null){
				span.close();
			}
		}
	}

	private WaterMark getWaterMarkInfoFromSetting() {
		// The lookup key is chosen in order: the config's entity type id, replaced by billFormId
		// for list parameters, and then formId when that key is still empty; null is returned if
		// all are empty.
		String formPkId = this.formConfig.getEntityTypeId();
		if (this instanceof ListShowParameter) {
			formPkId = ((ListShowParameter) this).getBillFormId();
		}

		if (StringUtils.isEmpty(formPkId)) {
			formPkId = this.formId;
		}
		log.debug("getWaterMarkInfoFromSetting formId is " + formPkId);
		if (StringUtils.isEmpty(formPkId)) {
			return null;
		}
		IWaterMarkProxy wmservice = (IWaterMarkProxy) ServiceFactory.getService(IWaterMarkProxy.class);
		return wmservice.loadFromCache(formPkId);
	}

	/**
	 * Only tab-layout forms get a minorVersion, set to the current time when the tab layout
	 * utility is enabled.
	 */
	private void loadTabLayout(Map<String, Object> config) {
		if (!(this.formConfig.isTabLayout())) {
			return;
		}
		if (TabLayoutUtil.enable()) {
			config.put("minorVersion", Long.valueOf(System.currentTimeMillis()));
		}
	}

	private boolean isBOSDesigner() {
		return (("ide_formdesigner".equals(getFormId())) || ("ide_printdesigner".equals(getFormId())));
	}

	/**
	 * Accepts a plain string, or a map keyed by language names that is read for the current
	 * language and then zh_CN; any other type gives null.
	 */
	private static Object getCaptionStrFromOpenParam(Map<String, Object> openParameter) {
		if (openParameter.get("caption") == null) {
			return null;
		}

		if (openParameter.get("caption") instanceof String) {
			return openParameter.get("caption").toString();
		}

		if (openParameter.get("caption") instanceof Map) {
			Map captionMap = (Map) openParameter.get("caption");
			Object str = captionMap.get(Lang.get().toString());
			return captionMap.get(Lang.get().toString()) == null ? captionMap.get(Lang.zh_CN.toString()) : str;
		}

		return null;
	}

	/**
	 * Looks up the cached attribute "flag" under formId plus flag (for example, "abc" and "x1"
	 * give "abcx1"). When share info is found, the map gets pkId and Status "2", licensing is
	 * marked as ignored, and the share id is stored.
	 */
	private static void setShareFlag(Map<String, Object> openParameter, String formId,
			FormShowParameter showParameter) {
		String flag = String.valueOf(openParameter.get("flag"));
		if (StringUtils.isNotBlank(flag)) {
			String shareFlag = CacheData.getAttribute("flag", formId + flag);
			if (StringUtils.isNotBlank(shareFlag)) {
				ShareInfo shareInfo = ShareUrlService.getShareInfo(shareFlag);
				if (shareInfo != null) {
					openParameter.put("formId", formId);
					openParameter.put("pkId", shareInfo.getPkId());
					openParameter.put("Status", "2");
					showParameter.getCustomParams().put("isIgnoreLicense", Boolean.valueOf(true));
					showParameter.setShareId(shareFlag);
				}
			}
		}
	}

	private static final String CONSTANT_FORMID = "formId";

	private static final String CONSTANT_APPID = "appId";

	private static final String MAINPAGEID = "mainPageId";

	private static final String PATCHVERSION = "patchVersion";

	private static final String COSMIC_BIZ = "cosmic_biz";

	private static final String COSMIC_BOS = "cosmic_bos";

	/**
	 * Maps metadata model types to parameter subclasses; both mobilelist and mobiletreelist map to
	 * MobileListShowParameter.
	 */
	private static Map<String, Class<?>> ptypes;

	private static final String NUMBER = "number";

	private static final String PHONE = "phone";

	private static final String PARAMKEY_CAPTION = "caption";

	/**
	 * The default call timeout is 180000 ms, that is three minutes.
	 */
	private int invokeTimeout = 180000;
	private static final int DEF_INVOKE_TIMEOUT = 180000;

	static {
		ptypes = new HashMap<String, Class<?>>();

		ptypes.put("form", FormShowParameter.class);
		ptypes.put("bill", BillShowParameter.class);
		ptypes.put("base", BaseShowParameter.class);
		ptypes.put("list", ListShowParameter.class);
		ptypes.put("parameter", ParameterShowParameter.class);

		ptypes.put("mobilebase", MobileBaseShowParameter.class);
		ptypes.put("mobilebill", MobileBillShowParameter.class);
		ptypes.put("mobileform", MobileFormShowParameter.class);

		ptypes.put("mobilelist", MobileListShowParameter.class);
		ptypes.put("mobiletreelist", MobileListShowParameter.class);
	}

	/**
	 * Registers or replaces the class for a model type, creating the map first if it does not
	 * exist yet.
	 */
	public static void putPTypes(String name, Class<?> classz) {
		if (ptypes == null) {
			ptypes = new HashMap();
		}
		ptypes.put(name, classz);
	}

	/**
	 * App numbers whose service app id stays "bos" in convertBOSAppId.
	 */
	private static Set<String> bampMoveAppList;

	static {
		bampMoveAppList = new HashSet(7);

		bampMoveAppList.add("base");
		bampMoveAppList.add("cts");
		bampMoveAppList.add("secm");
		bampMoveAppList.add("customize");
		bampMoveAppList.add("open");
		bampMoveAppList.add("sbd");
		bampMoveAppList.add("mpdm");
		bampMoveAppList.add("gmc");
	}

	/**
	 * When the timeout still equals the 180000 ms default, which includes an explicit set to that
	 * value, the two console and home forms get 300000 ms instead.
	 */
	public int getInvokeTimeout() {
		if (this.invokeTimeout == 180000
				&& ("pc_main_console".equals(this.getFormId()) || "home_page".equals(this.getFormId())))
			return 5 * 60 * 1000;
		return this.invokeTimeout;
	}

	public void setInvokeTimeout(int timeout) {
		this.invokeTimeout = timeout;
	}

	/**
	 * Returns true only when both configs share an entity type id, both field hashes are present,
	 * and both the version and the field hash differ from the cached config; a missing own config
	 * gives false.
	 */
	public boolean isRuntimeMetaChanged() {
		if (null == this.getFormConfig()) {
			return false;
		}

		FormConfig newFormConfig = (FormConfig) FormMetadataCache.getFormConfig(this.getFormId());

		if (!Objects.equals(newFormConfig.getEntityTypeId(), this.getFormConfig().getEntityTypeId())) {
			return false;
		}

		if (newFormConfig.getFieldHashCode() == null) {
			return false;
		}

		if (this.getFormConfig().getFieldHashCode() == null) {
			return false;
		}

		return (!Objects.equals(newFormConfig.getVersion(), this.getFormConfig().getVersion())
				&& (!(newFormConfig.getFieldHashCode().equals(this.getFormConfig().getFieldHashCode()))));
	}

	/**
	 * Reads list-only keys from the request. Link-query pk ids arrive as a list or as a JSON array
	 * string, and each interval is a Long pair of start and end. The selection and filter keys are
	 * removed once parsed, so the later bean copy and custom-parameter loop skip them.
	 */
	private static void setListShowParameter(Map<String, Object> openParameter, ListShowParameter lShowParameter)
	{
		Object linkQueryPkIds = openParameter.get("linkQueryPkIds");
		if (linkQueryPkIds instanceof List) {
			List linkQueryPkIdList = (List) linkQueryPkIds;
			if (!(linkQueryPkIdList.isEmpty())) {
				for (Object linkQueryPkId : linkQueryPkIdList) {
					lShowParameter.addLinkQueryPkId(linkQueryPkId);
				}
			}
		}
		if ((linkQueryPkIds instanceof String) && (StringUtils.isNotBlank(linkQueryPkIds))) {
			List linkQueryPkIdList = (List) SerializationUtils.fromJsonString((String) linkQueryPkIds, List.class);
			if (!(linkQueryPkIdList.isEmpty())) {
				for (Object linkQueryPkId : linkQueryPkIdList) {
					lShowParameter.addLinkQueryPkId(linkQueryPkId);
				}
			}
		}

		Object linkQueryPkIdIntervals = openParameter.get("linkQueryPkIdIntervals");
		if ((linkQueryPkIdIntervals != null) && (linkQueryPkIdIntervals instanceof List)) {
			List linkQueryPkIdIntervalList = (List) linkQueryPkIdIntervals;
			if (!(linkQueryPkIdIntervalList.isEmpty())) {
				for (Object linkQueryPkIdInterval : linkQueryPkIdIntervalList) {
					// Each interval is expected to be a Long array whose element 0 is the start
					// and element 1 is the end.
					lShowParameter.addLinkQueryPkId(
							((Long[]) linkQueryPkIdInterval)[0],
							((Long[]) linkQueryPkIdInterval)[1]);
				}
			}
		}

		Object selectedRowsVals = openParameter.get("selectedRows");
		if (selectedRowsVals instanceof List) {
			List selectedRows = (List) selectedRowsVals;
			lShowParameter.setSelectedRows(selectedRows.toArray());
			openParameter.remove("selectedRows");
		}
		Object selectedRowConditionVals = openParameter.get("selectedRowCondition");
		if (selectedRowConditionVals != null) {
			List dataEntityTypes = new ArrayList(2);
			dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowCondition.class));
			dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowValue.class));
			// The serializer is given both the condition and the row value types so that nested
			// selected-row values can be rebuilt.
			DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
			SelectedRowCondition selectedRowCondition = (SelectedRowCondition) dcJsonSerializer
					.deserializeFromString(selectedRowConditionVals.toString(), null);

			lShowParameter.setSelectedRowCondition(selectedRowCondition);
			openParameter.remove("selectedRowCondition");
		}

		Object listFilterParameterVals = openParameter.get("listFilterParameter");
		if (listFilterParameterVals != null) {
			List dataEntityTypes = new ArrayList(1);
			dataEntityTypes.add(OrmUtils.getDataEntityType(ListFilterParameter.class));
			DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
			ListFilterParameter listFilterParameter = (ListFilterParameter) dcJsonSerializer
					.deserializeFromString(listFilterParameterVals.toString(), null);

			lShowParameter.setListFilterParameter(listFilterParameter);
			openParameter.remove("listFilterParameter");
		}
	}
}
