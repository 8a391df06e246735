/*
 * Builds the show parameter for an F7 list page that lists data from another tenant and data
 * center. createClientConfig serves the local list config when the target tenant and account match
 * the current request. Otherwise getRemoteConfig sends a getConfig request, built by
 * getRequestParams, through ICtsyApiDispatchService, and rewrites the returned config so its page
 * ids, open style and environment settings are local. A shared distributed cache, keyed by the
 * current account id, holds a nonce for each tenant, account and transport triple, plus a mapping
 * from local to remote page ids.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.ICtsyApiDispatchService;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.url.UrlService;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 跨租户加载页面的ShowParameter
 */
@SdkPublic
@KSObject
public class CtsyListShowParameter extends ListShowParameter implements ICtsyShowParameter {

	private static final long serialVersionUID = 1L;
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	private static final String FORM_ID = "bos_listf7";
	public static final String CTSYLIST_TYPE = "CtsyList";
	public static final String FORMVIEW_TYPE_LIST = "list";
	public static final String FORMVIEW_TYPE_FORM = "form";
	public static final String FORMVIEW_TYPE_BILL = "bill";
	public static final String OPENAPI_URL = "v2/ctsy/ctform/handle";
	public static final String WEBAPI_URL = "/v2/ctsy/ctform/handle";
	public static final String CTSY_CACHE_TYPE = "ctsy_showparameter";
	/**
	 * Shared by every instance. Both put calls in this file write an entry only when its key is
	 * absent, with an 1800-second expiry, so the first value stored for a key stays until it
	 * expires.
	 */
	private static DistributeSessionlessCache ctsyCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CTSY_CACHE_TYPE,
			new DistributeCacheHAPolicy(true, true));
	public static final String CTSY_NONCE = "ctsynonce";
	private static Log log = LogFactory.getLog(CtsyListShowParameter.class);

	/**
	 * Target tenant and data center; createClientConfig throws unless both are non-blank.
	 */
	private String tenantCode;
	private String accountId;

	@Override
	@SimplePropertyAttribute
	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	@Override
	@SimplePropertyAttribute
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Tags close-callback action ids with the target; e.g. tenant "t1" and account "a1" give
	 * "$t1$a1$CtsyList".
	 */
	public String getCloseCallBackActionIdSuffix() {
		return new StringBuilder().append("$").append(this.tenantCode).append("$").append(this.accountId).append("$").append(CTSYLIST_TYPE).toString();
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.list.CtsyListView";
	}

	public CtsyListShowParameter() {
	}

	/**
	 * Sets up a multi-select lookup F7 on the generic list form bos_listf7 for billFormId. It is
	 * shown as a 960x580 modal without a title and with show-approved on. The tenant and account
	 * given here later decide whether the config is local or remote.
	 */
	public CtsyListShowParameter(String tenantCode, String accountId, String billFormId) {
		super();
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		this.billFormId = billFormId;
		this.setFormId(FORM_ID);
		this.setMultiSelect(true);
		this.setLookUp(true);
		this.setF7Style(0);
		// 跨租户F7 默认是模态框样式
		StyleCss css = new StyleCss();
		css.setWidth("960px");
		css.setHeight("580px");
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.Modal);
		openStyle.setInlineStyleCss(css);
		setOpenStyle(openStyle);
		this.setShowTitle(false);
		this.setShowApproved(true);

	}

	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		// A blank value in either target field skips straight to the exception below.
		if (!StringUtils.isBlank(this.tenantCode) && !StringUtils.isBlank(this.accountId)) {
			// 尝试判断是否为自己的租户，是的话直接取本地的,否则提取远程数据
			if (isSelfTenant(this)) {
				return super.createClientConfig(setting);
			}
			// The remote config is fetched once and held in a final local, so both lambdas passed
			// to callBuilderFunc refer to the same map.
			final Map<String, Object> config = getRemoteConfig(this, CtsyListShowParameter.FORMVIEW_TYPE_LIST);
			return callBuilderFunc(() -> formShowParameterBuilder.createClientConfig(config), () -> config);
		}
		throw new KDBizException(
				ResManager.loadKDString("租户编码和数据中心不能为空。", "CtsyListShowParameter_0", BOS_FORM_METADATA, new Object[0]));
	}

	@Override
    public boolean isRuntimeMetaChanged() {
        return false;
    }

	/**
	 * 生成ctsynonce，并保存到缓存中
	 * 
	 * @param tenantCode
	 * @param accountId
	 * @param callWebApi
	 * @return ctsynonce
	 */
	public static String getCtsynonce(String tenantCode, String accountId, boolean callWebApi) {
		// The nonce is the SHA-256 hex of "tenant,account,callWebApi", so the same triple always
		// yields the same 64-character nonce; e.g. t1, a1, true hashes "t1,a1,true". The plain
		// triple is cached under the nonce so getCtsynonceVal can recover it, and an existing
		// entry is left as it is, expiry included.
		String ctsynonceVal = tenantCode + "," + accountId + "," + callWebApi;
		String ctsynonce = DigestUtils.sha256Hex(ctsynonceVal);
		String ctsynonceCacheKey = getCtsynonceCacheKey(ctsynonce);
		if (StringUtils.isBlank(ctsyCache.get(ctsynonceCacheKey))) {
			ctsyCache.put(ctsynonceCacheKey, ctsynonceVal, 1800, TimeUnit.SECONDS);
		}
		return ctsynonce;
	}

	/**
	 * Reverses getCtsynonce by reading the cached "tenant,account,callWebApi" string. It only
	 * finds nonces stored under the same current account id and within their 1800 seconds.
	 */
	public static String getCtsynonceVal(String ctsynonce) {
		return (String) ctsyCache.get(getCtsynonceCacheKey(ctsynonce));
	}
	
	/**
	 * Records which remote page backs a local page id; a second call for the same local id within
	 * 1800 seconds keeps the first remote id.
	 */
	public static void saveCacheCtsyPageId(String pageId, String remotePageId){
		String cacheKey = getCtsyPageIdCacheKey(pageId);
		if (StringUtils.isBlank(ctsyCache.get(cacheKey))) {
			ctsyCache.put(cacheKey, remotePageId, 1800, TimeUnit.SECONDS);
        }
	}
	
	/**
	 * Reads the remote page id stored by saveCacheCtsyPageId for a local page id, under the
	 * current account's key prefix.
	 */
	public static String getCtsyRemotePageId(String pageId) {
		return (String) ctsyCache.get(getCtsyPageIdCacheKey(pageId));		
	}

	/**
	 * Prefixes the nonce with the current account id from CacheKeyUtil; e.g. account "a1" and
	 * nonce "ab12" give "a1.ab12", so the same nonce under different accounts maps to different
	 * keys.
	 */
	private static String getCtsynonceCacheKey(String ctsynonce) {
	    String accountId = CacheKeyUtil.getAcctId();
	    return accountId+"."+ctsynonce;
	}
	
	/**
	 * Uses the same account-prefix scheme as nonce keys, so page ids and nonces share one key
	 * space in the cache.
	 */
	private static String getCtsyPageIdCacheKey(String pageId) {
		String accountId = CacheKeyUtil.getAcctId();
		return accountId+"."+pageId;		
	}

	/**
	 * 判断是否为同租户
	 * 
	 * @param showParameter
	 * @return
	 */
	public static boolean isSelfTenant(ICtsyShowParameter showParameter) {

		// Both the tenant code and the account id of the current request must equal the
		// parameter's values exactly; matching only one still counts as remote.
		String currTenantCode = RequestContext.get().getTenantCode();
		String currAccountId = RequestContext.get().getAccountId();
		if (currTenantCode.equals(showParameter.getTenantCode()) && currAccountId.equals(showParameter.getAccountId())) {
			return true;
		}
		return false;
	}

	/**
	 * 远程获取页面数据
	 *
	 * @param showParameter
	 * @return
	 */
	@SuppressWarnings({"unchecked"})
	public static Map<String, Object> getRemoteConfig(FormShowParameter showParameter, String type) {
		// Parameters that carry no target tenant get null instead of a config.
		if (!(showParameter instanceof ICtsyShowParameter)) {
			return null;
		}
		ICtsyShowParameter ctsyShowParameter = (ICtsyShowParameter) showParameter;

		String tenantCode = ctsyShowParameter.getTenantCode();
		String accountId = ctsyShowParameter.getAccountId();
		// The request body wraps the getConfig arguments under a single "params" key.
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("params", getRequestParams(showParameter, type));

		String configstr = "";

		ICtsyApiDispatchService ctsyApiDispatchService = ServiceFactory.getService(ICtsyApiDispatchService.class);
		// 未指定callWebApi时默认使用webapi，否则按参数决定是否使用openapi
		boolean callWebApi = showParameter.getCustomParams().get("callWebApi") == null ? true
				: (Boolean) showParameter.getCustomParams().get("callWebApi");
		// The chosen transport is also folded into the nonce below, so web API and open API calls
		// to the same target get different nonces.
		if (callWebApi) {
			// Only a Map response whose "data" entry is a String is used. Any other shape leaves
			// configstr empty and leads to the exception below.
			Object resultMap = ctsyApiDispatchService.invokeWebApi(tenantCode, accountId, WEBAPI_URL, params);
			if (resultMap instanceof Map && ((Map<?, ?>) resultMap).get("data") instanceof String) {
				configstr = (String) ((Map<?, ?>) resultMap).get("data");
			log.info("openApiResultData:" + configstr);
			}
		} else {
			// The open API path posts the params as JSON and parses the JSON reply into a Map
			// before reading "data".
			String result = ctsyApiDispatchService.post(tenantCode, accountId, OPENAPI_URL, SerializationUtils.toJsonString(params));
			Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
			if (openApiResult.get("data") instanceof String) {
				configstr = (String) openApiResult.get("data");
				log.info("openApiResultData:" + configstr);
			}
		}
		
		// An empty reply is an error. A reply carrying a showErrMsg or ShowNotificationMsg action
		// is the remote side's error and is passed on whole as the exception message.
		if (StringUtils.isEmpty(configstr)) {
			throw new KDBizException(ResManager.loadKDString("未获取到远端租户的config信息。", "CtsyListShowParameter_1", BOS_FORM_METADATA, new Object[0]));
		} else if (configstr.contains("\"a\":\"showErrMsg\"") || configstr.contains("\"a\":\"ShowNotificationMsg\"")) {
			throw new KDBizException(configstr);
		}
		// 远端config同时解析为Map和FormConfig
		Map<String, Object> config = SerializationUtils.fromJsonString(configstr, Map.class);
		FormConfig configTemp = SerializationUtils.fromJsonString(configstr, FormConfig.class);
		// For a list, the form config is rebound to the parameter's own form id (bos_listf7 when
		// built by the three-argument constructor). The parsed FormConfig then replaces the
		// parameter's form config.
		if (configTemp != null) {
			if (FORMVIEW_TYPE_LIST.equals(type)) {
				configTemp.setEntityTypeId(showParameter.getFormId());
			}
			showParameter.setFormConfig(configTemp);
		}

		// Page, style and title settings come from the local parameter and override what the
		// remote page sent.
		config.put("parentPageId", showParameter.getParentPageId());
		config.put("openStyle", showParameter.getOpenStyle().getConfig());
		if (showParameter.getOpenStyle() != null && showParameter.getOpenStyle().getInlineStyleCss() != null) {
			config.put("width", showParameter.getOpenStyle().getInlineStyleCss().getWidth());
			config.put("height", showParameter.getOpenStyle().getInlineStyleCss().getHeight());
		}
		config.put("isShowTitle", showParameter.isShowTitle());
		// The nonce goes to the client with the config; getCtsynonceVal can turn it back into the
		// target tenant, account and transport.
		config.put(CTSY_NONCE, getCtsynonce(tenantCode, accountId, callWebApi));

		// 移除参数池属性，仅使用本地的setting
		config.remove("sysParam");
		config.remove("attPreview");
		config.remove("langSetting");
		config.remove("showTrayMenu");
		config.remove("caConfig");
		config.remove("accountId");
		config.remove("accountName");
		config.remove("tenantId");
		config.remove("tenantName");
		config.remove("userOpenId");
		config.remove("userId");
		config.remove("cloudUserId");
		config.remove("cookieName");
		config.remove("instanceNumber");

		// The remote page id is kept as a custom param while the client sees only the local page
		// id; a missing remote id becomes an empty string.
		String remotePageId = config.get("pageId") == null ? "" : (String) config.get("pageId");
		String remoteAppId = config.get("appId") == null ? "" : (String) config.get("appId");
		showParameter.setCustomParam("remotePageId", remotePageId);// 将远程pageId存起来
		config.put("pageId", showParameter.getPageId());// 设置为本地的pageId
		// Image and file server URLs are the local ones from UrlService, both built from the same
		// empty path.
		String imageFullUrl = UrlService.getCheckAuthImageUrl("");
		String fileServerUrl = UrlService.getCheckAuthImageUrl("");
		config.put("imageurl", imageFullUrl);
		config.put("fileserver", fileServerUrl);
		// ServiceAppId is set only when the remote config names an appId.
		if (config.get("appId") != null) {
			showParameter.setCustomParam("ServiceAppId", remoteAppId);
		}
		return config;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Map<String, Object> getRequestParams(FormShowParameter showParameter, String type) {
		// Holds list-specific fields for type list and pkId for type bill, followed by fields
		// common to every type; only the list branch adds "type". The parameter must be a
		// ListShowParameter or BillShowParameter matching the type, or the cast fails.
		Map<String, Object> params = new HashMap<String, Object>(8);
		if (FORMVIEW_TYPE_LIST.equals(type)) {
			ListShowParameter lShowParameter = (ListShowParameter) showParameter;
			params = new HashMap<String, Object>(16);
			params.put("type", type);
			params.put("billFormId", lShowParameter.getBillFormId());
			params.put("lookUp", lShowParameter.isLookUp());
			params.put("multiSelect", lShowParameter.isMultiSelect());
			params.put("showFrequent", lShowParameter.isShowFrequent());

			// Only primary keys of the current selection are sent. Rows with null keys are
			// dropped, and an empty or missing selection sends no selectedRows entry.
			ListSelectedRowCollection listSelectedRowCollection = lShowParameter.getListSelectedRowCollection();
			if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
				List<Object> selectedRows = new ArrayList<Object>(listSelectedRowCollection.size());
				for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
					if (listSelectedRow.getPrimaryKeyValue() != null) {
						selectedRows.add(listSelectedRow.getPrimaryKeyValue());
					}
				}
				// 当前列表已选择数据只传主键集合
				params.put("selectedRows", selectedRows);
			}

			SelectedRowCondition selectedRowCondition = lShowParameter.getSelectedRowCondition();
			if (selectedRowCondition != null) {
				List<IDataEntityType> dataEntityTypes = new ArrayList<IDataEntityType>(2);
				dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowCondition.class));
				dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowValue.class));
				DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
				params.put("selectedRowCondition", dcJsonSerializer.serializeToString(selectedRowCondition, null));
			}

			ListFilterParameter listFilterParameter = lShowParameter.getListFilterParameter();
			if (listFilterParameter != null) {
				List<IDataEntityType> dataEntityTypes = new ArrayList<IDataEntityType>(1);
				dataEntityTypes.add(OrmUtils.getDataEntityType(ListFilterParameter.class));
				DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
				params.put("listFilterParameter", dcJsonSerializer.serializeToString(listFilterParameter, null));
			}
		} else if (FORMVIEW_TYPE_BILL.equals(type)) {
			BillShowParameter billShowParameter = (BillShowParameter) showParameter;
			if (billShowParameter.getPkId() != null) {
				params.put("pkId", billShowParameter.getPkId());
			}
		}

		if (showParameter.getStatus() != null) {
			params.put("Status", showParameter.getStatus());
		}

		params.put("method", "getConfig");
		params.put("formId", showParameter.getFormId());
		params.put("customParams", showParameter.getCustomParams());

		// This page's own id goes out as parentPageId, making the local page the parent of the
		// remote one, while rootPageId passes through unchanged.
		params.put("rootPageId", showParameter.getRootPageId());
		params.put("parentPageId", showParameter.getPageId());
		CloseCallBack closeCallBack = showParameter.getCloseCallBack();
		// The close callback is sent as a JSON string, serialized the same way as the list
		// conditions above.
		if (closeCallBack != null) {
			List<IDataEntityType> dataEntityTypes = new ArrayList<IDataEntityType>(1);
			dataEntityTypes.add(OrmUtils.getDataEntityType(CloseCallBack.class));
			DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
			params.put("closeCallBack", dcJsonSerializer.serializeToString(closeCallBack, null));
		}
		return params;
	}
}
