/*
 * Drives the filter-scheme panel of a form. It reads the current user's own and shared schemes
 * through an IFilterModel, sends them to a client control, and handles save, default, delete and
 * share requests coming back from that control. Saving, deleting, sharing and
 * setDefaultScheme/setF7DefaultScheme first check that the scheme exists or belongs to the user.
 * They then persist through the model or the scheme services, call a named method on the control
 * given by invokeMethodControlKey, and show a notification. setLookUp switches most list lookups
 * between the F7 and the ordinary scheme lists. Saving also builds a readable description from the
 * scheme rows and may copy the bill's user config to the new scheme.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.filter.FilterSchemeDto;
import kd.bos.form.control.events.filter.FilterSchemeRow;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.userconfig.UserConfigWriter;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public final class FilterSchemeUIProxy {
    /**
     * Keys of a scheme-row map as read by convertFilterSchemeToDto and buildDescription; each key
     * maps to a list whose first element is used, except Value and Id, whose whole lists are used.
     */
    public static final String COMPARE = "Compare";
    public static final String VALUE = "Value";
    public static final String LEFT = "Left";
    public static final String RIGHT = "Right";
    public static final String LOGIC = "Logic";
    /**
     * Names handed to LogicOperate.valueOf when a row's Logic entry is turned into an operator.
     */
    public static final String AND = "AND";
    public static final String OR = "OR";
    public static final String ID = "Id";

    // 当前页面
    private IFormView view;
    // 界面代理对象
    private IClientViewProxy clientViewProxy;
    // 前端执行filter代理方案前端方法的控件名称
    private String invokeMethodControlKey;
    // 过滤模型
    private IFilterModel filterModel;
    // 动态表单的FormId
    private String formId;

    /**
     * When true, getCurrentUserSchemeList and deleteScheme read the model's F7 lists instead of
     * the ordinary ones, and saveScheme drops its same-name condition for treating a save as an
     * update.
     */
    private boolean isLookUp;

    /**
     * Field-to-compare-type map handed unchanged to the FilterBuilder in buildDescription.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap;

    /**
     * Prefixes the user-config key of a saved scheme and forms the last part of the share
     * close-callback key, where null becomes an empty string.
     */
    private String billFormId;

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    public static final String FIELD_NAME = "FieldName";

    /**
     * Map key holding the scheme rows in saveScheme, replaced by their Base64 form before
     * persisting and restored afterwards.
     */
    private static final String SCHEME = "scheme";

    /**
     * Compare group id that addFieldCompareType appends to a field when a row uses a
     * field-to-field compare type, and that buildDescription looks for before adding the field
     * again.
     */
    private static final String FIELDCOMPAREGROUPID = "9";

    /**
     * Leaves every field unset, so the instance methods, which use view, filterModel and
     * clientViewProxy, need the full constructor.
     */
    public FilterSchemeUIProxy() {
    }

	/**
     * 构造函数
     * @param view 当前页面
     * @param filterModel 过滤模型
     * @param formId 动态表单的FormId
     */
    public FilterSchemeUIProxy(IFormView view, IFilterModel filterModel, String formId,
        String invokeMethodControlKey, Map<String, List<CompareType>> fieldCompareTypeMap, String billFormId) {
        this.view = view;
        this.filterModel = filterModel;
        this.formId = formId;
        this.invokeMethodControlKey = invokeMethodControlKey;
        // Resolved once from the view; every control-method call to the front end goes through
        // this proxy.
        this.clientViewProxy = view.getService(IClientViewProxy.class);
        this.fieldCompareTypeMap = fieldCompareTypeMap;
        this.billFormId = billFormId;
    }

    /**
     * Package-private switch read on each call by the list, save and delete methods, so set it
     * before calling them.
     */
    void setLookUp(boolean lookUp) {
        isLookUp = lookUp;
    }
    
    /**
     * Looks up the base type of the current user through IUserService and returns false only when
     * that type is 200; a user with no recorded type gets true.
     */
    public static boolean isNeedShareScheme() {
    	List<Long> userIds = new ArrayList<>(1);
		long currUserId = RequestContext.get().getCurrUserId();
		userIds.add(currUserId);
		IUserService service = (IUserService) ServiceFactory.getService(IUserService.class);
		Map<Long, Integer> userBaseTypeByIds = service.getUserBaseTypeByIds(userIds);
		Integer userType = userBaseTypeByIds.get(currUserId);
		if (userType != null && userType == 200) {
			return false;
		}
		return true;
    } 
    
    /**
     * Guard placed after every SchemeQuery.getScheme call in this class: a null scheme raises a
     * KDBizException with a localized refresh message instead of returning.
     */
    public static void checkFilterSchemeNull(FilterScheme fScheme) {
		if (fScheme == null) {
			throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。",
					"FilterSchemeUIProxy_0", BOS_FORM_METADATA, new Object[0]));
		}
    }

    /**
     * True when some scheme in the list belongs to the current user and its scheme name equals the
     * given one ignoring case; only getSchemeName is compared, not the localized names that
     * checkRepeate uses.
     */
    static boolean isSchemeExists(List<FilterScheme> filterSchemes, String schemeName) {
        for (FilterScheme filterScheme2: filterSchemes) {
            if (schemeName.equalsIgnoreCase(filterScheme2.getSchemeName()) && RequestContext.get().getCurrUserId() == filterScheme2.getUserId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取当前用户的方案list
     */
    List<FilterScheme> getCurrentUserSchemeList(List<FilterScheme> sharedSchemeList) {
        // The form id is written onto the shared model each time before its lists are read, and
        // isLookUp picks the F7 or the ordinary list.
        IFilterModel schemeFilterModel = this.filterModel;

        schemeFilterModel.setFormId(this.formId);

        List<FilterScheme> filterSchemes =
            this.isLookUp ? schemeFilterModel.getF7SchemeList() : schemeFilterModel.getSchemeList();
        // Own schemes come first and the given shared ones follow, with no duplicate removal;
        // saveScheme passes an empty list, so only own schemes take part in its checks.
        List<FilterScheme> allSchemeList = new ArrayList<>();
        allSchemeList.addAll(filterSchemes);
        allSchemeList.addAll(sharedSchemeList);
        return allSchemeList;
    }

    
    
    /**
     * Fills the scheme's description with the text of the filter the rows produce. A row's field
     * is passed to addFieldCompareType when the FilterObject lacks it, or when it has the field
     * but its group lacks the field-compare id. The builder then applies the compare-type map and
     * the rows and builds the filter, and the first filter group becomes the description.
     */
    private void buildDescription(FilterScheme filterScheme, List<Map<String, List<Object>>> schemeRows) {
        MainEntityType dataType = this.filterModel.getDataType();

        FilterObject filterObject = this.filterModel.getFilterObject();
        FilterBuilder filterBuilder = new FilterBuilder(dataType, filterObject);

        for (Map<String, List<Object>> dct : schemeRows) {
            // Each row must carry a non-empty FieldName list; its first element is the field name.
            String fieldName = dct.get(FIELD_NAME).get(0).toString();
            // 查询条件中包含方案中的字段
            FilterField filterField1 = (FilterField) filterObject.getAllFilterFields().get(fieldName);
            // A field already in the FilterObject with the field-compare group is left as it is.
            // Otherwise a field built from the entity type for that name goes to
            // addFieldCompareType, and names the entity type cannot resolve are skipped.
            if (filterField1 != null) {
 				// 查询条件中字段不包含字段间比较
                if (!filterField1.getCompareGroupID().contains(FIELDCOMPAREGROUPID)) {
                    // 方案表达式中包含字段间比较
                    FilterField filterField = FilterBuilder.getFilterField(dataType, fieldName);
                    if (filterField != null) {
                    	addFieldCompareType(filterField, dct, filterObject);
                    }
                }
            } else {
                FilterField filterField = FilterBuilder.getFilterField(dataType, fieldName);
                if (filterField != null) {
                    // 满足下一层的条件，设置字段比较
					addFieldCompareType(filterField, dct, filterObject);
                }
            }
        }
        filterBuilder.setFieldCompareTypeMap(fieldCompareTypeMap);
        filterBuilder.setSchemeSetting(schemeRows, true);
        // Input checking is switched off on the model's FilterObject before buildFilter and is not
        // restored afterwards.
        filterObject.setCheckInput(false);
        filterObject.buildFilter(false);

        String description = filterObject.getFilterResult().getFilterGroup()[0];
        // Texts longer than 255 characters are cut to their first 254; for example, 300 characters
        // become 254, while exactly 255 are kept.
        if (description.length() > 255) {
            description = description.substring(0, 254);
        }

        filterScheme.setDescription(description);

    }

	/**
	 * When the row's first Compare id is one of the six field-to-field compare types, the field's
	 * compare types are extended through EntityTypeUtil.setCompareTypes and ",9" is appended to
	 * its group id, so "1,2" becomes "1,2,9". Whatever the compare type, the field is then added
	 * to the FilterObject.
	 */
	private void addFieldCompareType(FilterField filterField, Map<String, List<Object>> dct, FilterObject filterObject) {
		if (filterField != null) {
			List<Object> compareTypeId = dct.get(COMPARE);
			if (CollectionUtils.isNotEmpty(compareTypeId) && compareTypeId.get(0) != null
					&& isSchemeFieldCompare(compareTypeId.get(0).toString())) {
				// The field's compare types are first copied into a new list, which is then handed
				// to setCompareTypes.
				List<CompareType> allCompareTypes = new ArrayList<>();
				allCompareTypes.addAll(filterField.getCompareTypes());
				allCompareTypes = EntityTypeUtil.setCompareTypes(allCompareTypes, true);
				filterField.setCompareTypes(allCompareTypes);

				String oldCompareGroupID = filterField.getCompareGroupID();
				StringBuilder newCompareGroupId = new StringBuilder(oldCompareGroupID);
				newCompareGroupId.append(",").append(FIELDCOMPAREGROUPID);
				filterField.setCompareGroupID(newCompareGroupId.toString());
			}
			filterObject.addField(filterField);
		}
	}

    /**
     * 判断是否为 方案中才会用的比较类型
     * @param compareTypeId 比较类型ID
     * @return 是否为特殊比较类型
     */
    private boolean isSchemeFieldCompare(String compareTypeId) {
        // True for exactly the six field-to-field compare ids listed here, matched by string
        // equality with CompareTypeEnum.getId; every other id gives false.
        CompareTypeEnum[] fieldCompareTypeEnums = {CompareTypeEnum.FIELDEQUAL, CompareTypeEnum.FIELDNOTEQUAL,
            CompareTypeEnum.FIELDGREATEROREQUAL, CompareTypeEnum.FIELDGREATER, CompareTypeEnum.FIELDSMALLEROREQUAL,
            CompareTypeEnum.FIELDSMALLER};
        for (CompareTypeEnum fieldCompareTypeEnum : fieldCompareTypeEnums) {
            if (StringUtils.equals(fieldCompareTypeEnum.getId(), compareTypeId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 加载方案列表
     */
    public void loadSchemeList(List<FilterScheme> filterSchemes, List<FilterScheme> sharedSchemeList,  boolean isSimple, SchemeCodeType schemeCodeType) {
        // Ids of own and shared schemes are merged and deduplicated, so the share map is queried
        // once for the current user; with no ids the map stays empty and no query runs.
        List<String> schemeIdList = filterSchemes.stream().map(i -> i.getId()).collect(Collectors.toList());
        schemeIdList.addAll(sharedSchemeList.stream().map(i -> i.getId()).collect(Collectors.toList()));
        schemeIdList = schemeIdList.stream().distinct().collect(Collectors.toList());
        Map<String, Integer> map = new HashMap<>();
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(schemeIdList)) {
            map = this.filterModel.getShareSchemeMap(RequestContext.get().getCurrUserId(), schemeIdList);
        }
        
        // An own preset scheme is marked default when the share map holds the value 1 for its id;
        // other schemes keep the default flag they were loaded with.
        for (FilterScheme scheme : filterSchemes) {
			if (scheme.isFixed() && !kd.bos.orm.util.CollectionUtils.isEmpty(map) && map.containsKey(scheme.getId())
					&& map.get(scheme.getId()) == 1) {
				scheme.setDefault(true);
			}
		}
        
        List<Map<String, Object>> schemeList =
            FilterSchemeService.getSchemeList(filterSchemes, isSimple, schemeCodeType);
        
        // Ids of the own-scheme entries already built are passed with the share map to the
        // shared-list builder, and the shared entries are appended after the own ones in the list
        // sent to the control.
        List<Object> ownerSchemeIdList = schemeList.stream().map(i -> i.get("id")).collect(Collectors.toList());
        
        schemeList.addAll(FilterSchemeService.getSharedSchemeList(filterSchemes, sharedSchemeList, isSimple, schemeCodeType, ownerSchemeIdList, map));

        // 加载方案到前端
        this.clientViewProxy.invokeControlMethod(this.invokeMethodControlKey, "loadSchemeList", schemeList);
    }

    /**
     * 设置默认方案
     * @param schemeId 方案Id
     * @param isDefault 设置为默认还是取消默认
     */
    public void setDefaultScheme(String schemeId, boolean isDefault) {
        // Delegates to the private routine for the ordinary scheme list.
        setDefaultScheme(schemeId, isDefault, false);
    }
    
    /**
     * Passes straight to the model, with no existence check, control call or notification, unlike
     * setDefaultScheme.
     */
    public void setDefaultSchemeForShared(boolean isDefault, String schemeId) {
        this.filterModel.setDefaultScheme(isDefault, schemeId);
    }
    
    /**
     * 设置默认F7方案
     * @param schemeId 方案Id
     * @param isDefault 设置为默认还是取消默认
     */
    public void setF7DefaultScheme(String schemeId, boolean isDefault) {
        setDefaultScheme(schemeId, isDefault, true);
    }

    /**
     * Throws a KDBizException before any update when the scheme no longer exists. On failure, the
     * model's F7 or ordinary update fills errorMessage, which goes into the error notice. On
     * success, the control's setDefaultScheme method receives the flag, and a notice built from
     * the localized set or cancel word is shown.
     */
    private void setDefaultScheme(String schemeId, boolean isDefault, boolean isF7) {
        StringBuilder errorMessage = new StringBuilder();
        String opMessage = isDefault ? ResManager.loadKDString("设置", "FilterSchemeUIProxy_1", BOS_FORM_METADATA, new Object[0]) :
                ResManager.loadKDString("取消", "FilterSchemeUIProxy_2", BOS_FORM_METADATA, new Object[0]);
        SchemeQuery schemeQuery = new SchemeQuery();
		FilterScheme filterScheme = schemeQuery.getScheme(schemeId);
		checkFilterSchemeNull(filterScheme);
        if (isF7 ? this.filterModel.updateF7Scheme(schemeId, isDefault, errorMessage) : this.filterModel.updateScheme(schemeId, isDefault, errorMessage)) {
            this.clientViewProxy.invokeControlMethod(this.invokeMethodControlKey, "setDefaultScheme", isDefault);
            this.view
                .showSuccessNotification(String.format(ResManager.loadKDString("%s成功。", "FilterSchemeUIProxy_4", BOS_FORM_METADATA, new Object[0]), opMessage));
        } else {
            this.view.showErrorNotification(String.format(ResManager.loadKDString("%1$s失败,失败原因：%2$s", "FilterSchemeUIProxy_5", BOS_FORM_METADATA, new Object[0]),
                opMessage, errorMessage));
        }
    }

    /**
     * 保存方案
     * @param filterSchemeMap
     * @param callBackLogic
     * @param verifyFunction 校验回调 如果校验不通过返回false
     */
    public void saveScheme(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic, Function<FilterSchemeDto, Boolean> verifyFunction) {
        // Overload without the parameter callback, so the rows are read from the map's scheme
        // entry.
        this.saveScheme(filterSchemeMap, callBackLogic, null, verifyFunction);
    }

    /**
     * 保存方案
     * @param filterSchemeMap
     * @param callBackLogic
     * @param verifyAndPutSchemeToMap 校验传过来的参数，赋值scheme字段
     */
    public void saveScheme(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic, Consumer<Boolean> verifyAndPutSchemeToMap) {
        // Overload without the DTO check.
        this.saveScheme(filterSchemeMap, callBackLogic, verifyAndPutSchemeToMap, null);
    }

    /**
     * 保存方案
     * @param filterSchemeMap
     * @param callBackLogic
     * @param verifyAndPutSchemeToMap 校验传过来的参数，赋值scheme字段
     * @param verifyFunction 校验回调 如果校验不通过返回false
     */
    public void saveScheme(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic, Consumer<Boolean> verifyAndPutSchemeToMap, Function<FilterSchemeDto, Boolean> verifyFunction) {
        // Validates the name, decides between update and insert, takes or serializes the rows,
        // builds a FilterScheme from the map and persists it through the model. The map is changed
        // in place: the id may be removed, and formId, userId and scheme are written. The map is
        // finally sent to the control.
        Object schemeNameObject = filterSchemeMap.get("schemeName");
        String schemeName;
        if (StringUtils.isBlank(schemeNameObject)) {
            this.view.showErrorNotification(ResManager.loadKDString("“方案名称”不能为空，请检查。", "FilterSchemeUIProxy_6", BOS_FORM_METADATA, new Object[0]));
            return;
        }
        schemeName = schemeNameObject.toString();

        // A blank name or one longer than 100 characters stops with an error notice before any
        // scheme is read; exactly 100 characters passes.
        if (schemeName.length() > 100) {
            this.view.showErrorNotification(ResManager.loadKDString("“方案名称”过长，请控制在100个字符以内。", "FilterSchemeUIProxy_7", BOS_FORM_METADATA, new Object[0]));
            return;
        }

        String methodName = "addScheme";

        // Only the user's own schemes are used for the permission and name checks, because an
        // empty shared list is passed.
        List<FilterScheme> allSchemeList = getCurrentUserSchemeList(new ArrayList<>());
        if (filterSchemeMap.get("id") != null) {
            SchemeQuery schemeQuery = new SchemeQuery();
			FilterScheme filterScheme = schemeQuery.getScheme(filterSchemeMap.get("id").toString());
			checkFilterSchemeNull(filterScheme);
            // An id counts as an update only if the stored scheme is unshared or shared by its own
            // owner, is not a preset, and, outside lookup mode, already carries the new name in
            // one of its locales. Any other request falls to the insert branch.
            if ((filterScheme.isShare() && filterScheme.getUserId() == RequestContext.get().getCurrUserId() || !filterScheme.isShare())
            		&& !filterScheme.isFixed()
                    && (this.isLookUp || filterScheme.getLocaleFilterScheme().entrySet()
                    .stream().anyMatch(f -> f.getValue().getName().equals(schemeName)))) { // 如果是修改操作
                // Even for an update, the id must appear among the user's own schemes; otherwise
                // the save stops with a permission error.
                boolean isCurrentUserScheme = isCurrentUserScheme(allSchemeList, (String)filterSchemeMap.get("id"));
                if (!isCurrentUserScheme) {
                    this.view.showErrorNotification(ResManager.loadKDString("无方案权限，不允许操作。", "FilterSchemeUIProxy_9", BOS_FORM_METADATA, new Object[0]));
                    return;
                }

                // Names the edited scheme already carries are exempt from the duplicate check, so
                // saving again under the same name passes.
                if (checkRepeate(schemeName, filterScheme, allSchemeList)) {
                    return;
                }
                methodName = "updateScheme";
            } else { // 强制新增，将id从参数中移除
                // Removing the id means the FilterScheme built below gets no id from the map.
                filterSchemeMap.remove("id");
                if (checkRepeate(schemeName, null, allSchemeList)) {
                    return;
                }
            }
        } else {
            if (checkRepeate(schemeName, null, allSchemeList)) {
                return;
            }
        }

        filterSchemeMap.put("formId", this.formId);
        filterSchemeMap.put("userId", RequestContext.get().getCurrUserId());
        
        List<Map<String, List<Object>>> schemeRows = new ArrayList<>();

        // The callback must put the scheme value into the map; if it leaves the entry empty, the
        // save ends without a notice. schemeRows then stays empty, so no description is built and
        // the DTO has no rows.
        if (verifyAndPutSchemeToMap != null) {
            // 由回调校验参数并赋值scheme字段
            verifyAndPutSchemeToMap.accept(null);
            if (!(filterSchemeMap.get(SCHEME) != null)) {
                return;
            }
        } else {
            // The raw rows are kept for the description and the DTO, while the map gets their
            // Base64 serialization for persisting.
            schemeRows = (List)filterSchemeMap.get("scheme");
            filterSchemeMap.put("scheme", SerializationUtils.serializeToBase64(schemeRows));
        }

        // The map becomes a FilterScheme by serializing it to JSON and reading it back, so its
        // keys must match the scheme's JSON property names.
        FilterScheme filterscheme =
            SerializationUtils.fromJsonString(SerializationUtils.toJsonString(filterSchemeMap), FilterScheme.class);

        if (!schemeRows.isEmpty()) {
            // 构造描述信息
            this.buildDescription(filterscheme, schemeRows);
        }

		FilterSchemeDto filterSchemeDto = convertFilterSchemeToDto(filterscheme, schemeRows);

		// The caller's check sees the converted rows and the fixed and shared flags before
		// anything is persisted; false aborts without any notice.
		if (verifyFunction != null && !verifyFunction.apply(filterSchemeDto)) {
			return;
		}

        StringBuilder errorMessage = new StringBuilder();
        if (this.filterModel.saveScheme(filterscheme, errorMessage)) {

        	// After a successful save, the config stored under billFormId alone is copied to
        	// billFormId.schemeId. This happens only when no user config exists under that key,
        	// billFormId is not blank and the current user owns the scheme. For example, bill "b"
        	// and scheme "7" copy b's setting to "b.7".
        	UserConfigQuery userConfigQuery = new UserConfigQuery();
        	String schemeColumnKey = billFormId + "." + filterscheme.getId();
        	UserConfig uc = userConfigQuery.getUserConfig(schemeColumnKey, RequestContext.get().getCurrUserId());
        	if (uc.getId() == null && StringUtils.isNotBlank(billFormId)
        			&& filterscheme.getUserId() == RequestContext.get().getCurrUserId()) {
        		UserConfig userConfigByCache = getUserConfigByCache(RequestContext.get().getCurrUserId(), billFormId);
        		if (userConfigByCache.getId() != null) {
        			setSetting(RequestContext.get().getCurrUserId(), schemeColumnKey, userConfigByCache.getSetting());
        		}
        	}

            // The raw rows replace the Base64 text in the map before it goes to the client, but
            // only when this method did the serializing.
            if (verifyAndPutSchemeToMap == null) {
                filterSchemeMap.put(SCHEME, schemeRows);
            }

            // fixSchemeMap updates the map from the saved scheme before the control's addScheme or
            // updateScheme method receives it.
            FilterSchemeService.fixSchemeMap(filterscheme, filterSchemeMap);

            // 保存到前端
            this.clientViewProxy.invokeControlMethod(this.invokeMethodControlKey, methodName, filterSchemeMap);

            if (null != callBackLogic) {
                callBackLogic.accept(new FilterSchemeData(schemeRows, filterscheme));
            }

            this.view.showSuccessNotification(ResManager.loadKDString("保存成功。", "FilterSchemeUIProxy_10", BOS_FORM_METADATA, new Object[0]));
        } else {
            this.view.showErrorNotification(String.format(ResManager.loadKDString("保存失败,失败原因：%s", "FilterSchemeUIProxy_11", BOS_FORM_METADATA, new Object[0]), errorMessage));
        }
    }
    
    /**
     * Reads the user config stored under the key for the given user through UserConfigQuery.
     */
    private UserConfig getUserConfigByCache(long userID, String key) {
        UserConfigQuery userConfigQuery = new UserConfigQuery();
        return userConfigQuery.getUserConfig(key, userID);
    }
    
    /**
     * Writes a new UserConfig with the key, user and setting. A non-blank error is only logged at
     * info level, and the success flag is returned, which saveScheme does not read.
     */
    private boolean setSetting(long userID, String key, String setting) {
        UserConfigWriter userConfigWriter = new UserConfigWriter();
        UserConfig userConfig = new UserConfig();
        userConfig.setKey(key);
        userConfig.setUserId(userID);
        userConfig.setSetting(setting);

        StringBuilder errorMessage = new StringBuilder();
        boolean isSuccess =  userConfigWriter.saveUserConfig(userConfig, errorMessage);
        if (StringUtils.isNotBlank(errorMessage)) {
        	log.info(errorMessage.toString());
        }
        return isSuccess;
    }

    /**
     * 转换FilterScheme为FilterSchemeDto
     *
     * @param filterScheme
     * @param schemeRows
     * @see FilterSchemeDto
     */
    private FilterSchemeDto convertFilterSchemeToDto(FilterScheme filterScheme, List<Map<String, List<Object>>> schemeRows) {
        // Each row becomes a FilterSchemeRow: null values are dropped and the rest turned into
        // strings, a missing Left or Right gives an empty string, and a missing Id gives an empty
        // list. Logic gives AND when absent or when its first element prints as "0", and OR
        // otherwise, including an empty list; so [0] gives AND and [1] gives OR.
        List<FilterSchemeRow> filterSchemeRows = new ArrayList<>(10);
        for (Map<String, List<Object>> schemeRow : schemeRows) {
            List<Object> valueList = schemeRow.get(VALUE);
            List<Object> validValueList = new ArrayList<>(valueList.size());
            for (Object o : valueList) {
                if (o != null) {
                    validValueList.add(o);
                }
            }
            filterSchemeRows.add(new FilterSchemeRow(schemeRow.get(FIELD_NAME).get(0).toString(),
                CompareTypeEnum.createCompareTypeEnum(schemeRow.get(COMPARE).get(0).toString()), validValueList.stream().map(v -> v.toString()).collect(Collectors.toList()),
                schemeRow.get(LEFT) != null ? schemeRow.get(LEFT).get(0).toString() : "",
                schemeRow.get(RIGHT) != null ? schemeRow.get(RIGHT).get(0).toString() : "",
				LogicOperate.valueOf(
						schemeRow.get(LOGIC) != null ? !schemeRow.get(LOGIC).isEmpty() && "0".equals(String.valueOf(schemeRow.get(LOGIC).get(0))) ? AND : OR : AND),
                schemeRow.get(ID) != null ? schemeRow.get(ID).stream().map(v -> v.toString()).collect(Collectors.toList()) : new ArrayList<>(0)));

        }
        return new FilterSchemeDto(filterSchemeRows, filterScheme.isFixed(), filterScheme.isShare());
    }

    /**
     * Reports a duplicate when any scheme in the list has a localized name equal to schemeName,
     * compared case-sensitively. Matches on names the edited scheme itself carries in some locale
     * are ignored, and with a null filterScheme every match counts. A duplicate shows a tip notice
     * and returns true so the caller stops.
     */
    private boolean checkRepeate(String schemeName, FilterScheme filterScheme, List<FilterScheme> allSchemeList) {
		if (allSchemeList.stream().anyMatch(p -> p.getLocaleFilterScheme().entrySet().stream()
				.anyMatch(e -> schemeName.equals(e.getValue().getName()) && (filterScheme == null || (filterScheme != null && !filterScheme
						.getLocaleFilterScheme().entrySet().stream().anyMatch(f -> f.getValue().getName()
								.equals(e.getValue().getName()))))))) {
			this.view.showTipNotification(String.format(
					ResManager.loadKDString("方案名称“%s”已存在，请更换名称。",
							"FilterSchemeUIProxy_8", BOS_FORM_METADATA, new Object[0]),
					schemeName));
			return true;
		}
        return false;
    }

    /**
     * Plain membership test on scheme ids; a blank id is never found.
     */
    private boolean isCurrentUserScheme(List<FilterScheme> allSchemeList, String schemeId) {
        if (StringUtils.isNotBlank(schemeId)) {
            for (FilterScheme filterScheme : allSchemeList) {
                if (schemeId.equals(filterScheme.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除方案
     * @param schemeId 方案Id
     */
    public void deleteScheme(String schemeId) {
        // The permission check accepts the user's own and shared schemes, so a shared scheme can
        // pass here; a missing scheme then throws, and a preset scheme is refused.
        List<FilterScheme> sharedSchemeList = isLookUp ? this.filterModel.getF7SharedSchemeList() : this.filterModel.getSharedSchemeList();
        List<FilterScheme> allSchemeList = getCurrentUserSchemeList(sharedSchemeList);

        if (!checkIsTheCurrentUserScheme(schemeId, allSchemeList))
            return;
        
        StringBuilder errorMessage = new StringBuilder();
        SchemeQuery schemeQuery = new SchemeQuery();
		FilterScheme fScheme = schemeQuery.getScheme(schemeId);
		checkFilterSchemeNull(fScheme);
        if (fScheme.isFixed()) {
        	this.view.showErrorNotification(ResManager.loadKDString("预置方案不能删除。", "FilterSchemeUIProxy_12", BOS_FORM_METADATA, new Object[0]));
            return;
        }

        // When the id is in the shared list and its owner is not the current user, deleteShareUser
        // removes only this user's share and the method returns; the scheme itself is deleted only
        // in the path below. The owner is compared as text: the context's user id against the
        // scheme's numeric user id written as a string.
        for (FilterScheme filterScheme : sharedSchemeList) {
            if (schemeId.equals(filterScheme.getId()) && !RequestContext.get().getUserId().equals(Long.toString(filterScheme.getUserId()))) {
                if (this.filterModel.deleteShareUser(schemeId, errorMessage)) {
                    this.clientViewProxy.invokeControlMethod(this.invokeMethodControlKey, "deleteScheme", schemeId);
                    this.view.showSuccessNotification(ResManager.loadKDString("删除成功。", "FilterSchemeUIProxy_13", BOS_FORM_METADATA, new Object[0]));
                } else {
                    this.view.showErrorNotification(String.format(ResManager.loadKDString("删除失败,失败原因：%s。", "FilterSchemeUIProxy_14", BOS_FORM_METADATA, new Object[0]), errorMessage));
                }
                return;

            }
        }

        if (this.filterModel.deleteScheme(schemeId, errorMessage)) {
            this.clientViewProxy.invokeControlMethod(this.invokeMethodControlKey, "deleteScheme", schemeId);
            this.view.showSuccessNotification(ResManager.loadKDString("删除成功。", "FilterSchemeUIProxy_13", BOS_FORM_METADATA, new Object[0]));
        } else {
            this.view.showErrorNotification(String.format(ResManager.loadKDString("删除失败,失败原因：%s。", "FilterSchemeUIProxy_14", BOS_FORM_METADATA, new Object[0]), errorMessage));
        }
    }

    /**
     * 共享方案
     * @param schemeId 方案Id
     */
    public void shareScheme(String schemeId) {
        shareScheme(schemeId, false);
    }

    /**
     * 共享F7方案
     * @param schemeId 方案Id
     */
    public void shareF7Scheme(String schemeId) {
        shareScheme(schemeId, true);
    }

    /**
     * 共享方案提取方法
     * @param schemeId 方案Id
     */
	private void shareScheme(String schemeId, boolean isf7) {
		// Only the user's own schemes from the F7 or ordinary list may be shared. The modal share
		// form opens in add-new mode with the scheme id. When the form's app number resolves to a
		// bizapp with a user type, that type is also passed as externalUserType.
		List<FilterScheme> myFilterSchemesNotShare = getMySchemeListNotShare(isf7);
		if (!checkIsTheCurrentUserScheme(schemeId, myFilterSchemesNotShare))
			return;

		// 新增方案
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		baseShowParameter.setFormId("bos_share_filterscheme");
		baseShowParameter.setStatus(OperationStatus.ADDNEW);

		baseShowParameter.setCustomParam("schemeid", schemeId);
		Collection<String> properties = Collections.singletonList("usertype");
		String appNum = view.getFormShowParameter().getAppId();
		String userType = "";
		// This local logger shadows the class logger; the builder collects the app lookup steps
		// into one info line.
		Log log = LogFactory.getLog(FilterSchemeUIProxy.class);
		StringBuilder builder = new StringBuilder();
		builder.append("shareScheme.appid: ").append(appNum);
		if (StringUtils.isNotBlank(appNum)) {
			// Only the usertype property is loaded, for bizapps whose number equals the app id,
			// through the business-data cache; the first match found is used.
			DynamicObjectType bizappObjectType = EntityMetadataCache.getSubDataEntityType("bos_devportal_bizapp",
					properties);
			Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataReader.loadFromCache(bizappObjectType,
					new QFilter[] { new QFilter("number", "=", appNum) });
			Collection<DynamicObject> values = objectDynamicObjectMap.values();
			builder.append("shareScheme.bos_devportal_bizapp isEmpty: ").append(values.isEmpty());
			if (!values.isEmpty()) {
				DynamicObject appObject = values.stream().findFirst().get();
				if (appObject.get("usertype") != null) {
					userType = appObject.getString("usertype");
					builder.append("shareScheme.externalUserType: ").append(userType);
				}
			}
		}
		log.info(builder.toString());

		// 外部用户共享
		if (StringUtils.isNotBlank(userType)) {
			baseShowParameter.setCustomParam("externalUserType", userType);
		}
		// The close callback targets the class of the panel's control and encodes the action as
		// shareScheme$schemeId$billFormId; for example, scheme "12" with no bill id gives
		// "shareScheme$12$".
		CloseCallBack closeCallBack = new CloseCallBack(view.getControl(invokeMethodControlKey).getClass().getName(),
				"shareScheme$" + schemeId + "$" + (billFormId == null ? "" : billFormId));
		closeCallBack.setControlKey(invokeMethodControlKey);
		baseShowParameter.setCloseCallBack(closeCallBack);

		// The scheme id is handed to SchemeWriter.copyIDToSchemeId here, ahead of the existence
		// and preset checks; the form opens only when both pass.
		SchemeWriter.copyIDToSchemeId(schemeId);

        SchemeQuery schemeQuery = new SchemeQuery();
		FilterScheme fScheme = schemeQuery.getScheme(schemeId);
		checkFilterSchemeNull(fScheme);
        if (fScheme.isFixed()) {
			this.view.showErrorNotification(
					ResManager.loadKDString("预置方案不能共享。", "FilterSchemeUIProxy_15", BOS_FORM_METADATA, new Object[0]));
            return;
        }
		this.view.showForm(baseShowParameter);
	}

    /**
     * Returns own schemes only, F7 or ordinary by the given flag rather than by isLookUp, after
     * setting the model's form id as getCurrentUserSchemeList does.
     */
    private List<FilterScheme> getMySchemeListNotShare(boolean isf7) {
        IFilterModel schemeFilterModel = this.filterModel;

        schemeFilterModel.setFormId(this.formId);

        return isf7 ? schemeFilterModel.getF7SchemeList() : schemeFilterModel.getSchemeList();
    }

    /**
     * 修改策略
     * @param schemeId 方案Id
     */
    public void updateShareScheme(String schemeId) {
        updateShareScheme(schemeId, false);
    }

    /**
     * 修改策略
     * @param schemeId 方案Id
     */
    public void updateF7ShareScheme(String schemeId) {
        updateShareScheme(schemeId, true);
    }

    /**
     * 修改策略
     * @param schemeId 方案Id
     */
    private void updateShareScheme(String schemeId, boolean isF7) {
        // Ownership is checked against own schemes only. When the model returns no share record
        // for the scheme, the request becomes a new share through shareScheme. Otherwise the share
        // form opens in edit mode on that record's id, with the same close-callback key as
        // sharing.
        List<FilterScheme> myFilterSchemesNotShare = getMySchemeListNotShare(isF7);
        if (!checkIsTheCurrentUserScheme(schemeId, myFilterSchemesNotShare))
            return;

        Long sharedSchemeId = this.filterModel.getSharedSchemeId(schemeId);
        // 如果id为null，则代替共享方案
        if (sharedSchemeId == null) {
            this.shareScheme(schemeId, isF7);
            return;
        }
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setFormId("bos_share_filterscheme");
        baseShowParameter.setStatus(OperationStatus.EDIT);
        baseShowParameter.setPkId(sharedSchemeId);

        CloseCallBack closeCallBack = new CloseCallBack(view.getControl(invokeMethodControlKey).getClass().getName(),
                "shareScheme$" + schemeId + "$" + (this.billFormId == null ? "" : this.billFormId));
        closeCallBack.setControlKey(invokeMethodControlKey);
        baseShowParameter.setCloseCallBack(closeCallBack);
        this.view.showForm(baseShowParameter);
    }

    /**
     * Shows the permission error and returns false when the id is not in the given list, and
     * returns true otherwise.
     */
    private boolean checkIsTheCurrentUserScheme(String schemeId, List<FilterScheme> myFilterSchemesNotShare) {
        boolean isCurrentUserScheme = isCurrentUserScheme(myFilterSchemesNotShare, schemeId);
        if (!isCurrentUserScheme) {
            this.view.showErrorNotification(ResManager.loadKDString("无方案权限，不允许操作。", "FilterSchemeUIProxy_9", BOS_FORM_METADATA, new Object[0]));
            return false;
        }
        return isCurrentUserScheme;
    }
    
    /**
     * Class logger used by setSetting; shareScheme declares its own local logger instead.
     */
    private static final Log log = LogFactory.getLog(FilterSchemeUIProxy.class);

}
