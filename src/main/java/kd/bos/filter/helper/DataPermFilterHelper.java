/*
 * Queries base-data rows for one field's lookup. It uses one of two paths:
 * main-business-organization permission filtering, or a plain ORM query with data rules applied.
 * Each instance is bound at construction to an app, a field, an owning entity type, a paging
 * window and a control, and it captures the current user and the permission service.
 * queryBaseDataCollections picks the sort order, asks isNeedPerm which path applies, then calls
 * queryMainOrgItems or the static queryBaseData. Both paths run the base-data controller plugins
 * through buildBaseDataCoreFilter and add the plugins' filters to the caller's filters.
 */
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.GetMainOrgIdsParameter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.ListShowParameter;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;

/**
 *
 * 查询基础资料，支持按权限过滤
 *
 *
 */
public final class DataPermFilterHelper {

	private String appId;
	private String fieldName;
	private MainEntityType entityType;
	/**
	 * start is the row offset and topSize the row count, handed unchanged to both query paths; the
	 * shorter constructor uses start 0.
	 */
	private int start;
	private int topSize;
	private Control control;

	private String entityId;
	private long userId;
	private PermissionService permissionService;

	/**
	 * Shared by all instances and filled on first use by getParameterReaderService.
	 */
	private static IParameterReaderService parameterReaderService;

	// 构造器，从第一条开始查询topSize条
	public DataPermFilterHelper(String appId, String fieldName, MainEntityType entityType, int topSize,Control control) {
        this(appId, fieldName, entityType, 0, topSize, control);
	}

	// 构造器，按start,topSize分页查询
	public DataPermFilterHelper(String appId, String fieldName, MainEntityType entityType, int start, int topSize,
			Control control) {
		this.appId = appId;
		this.fieldName = fieldName;
		this.entityType = entityType;
		this.start = start;
		this.topSize = topSize;
		this.control = control;
		// entityId is the name of the entity that owns the field; it is the entity key for every
		// permission-service call, while the base-data entity being read comes from the parameter
		// objects.
		this.entityId = entityType.getName();
		// The user id is taken once, at construction, from the current request context, so all
		// later queries run as that user.
		this.userId = RequestContext.get().getCurrUserId();
		this.permissionService = ServiceFactory.getService(PermissionService.class);
	}

	// 查询有权限的主业务组织
	public DynamicObjectCollection queryMainOrgItems(IBasedataField basedataProp,
			List<Plugin> baseDataCustomControllerPlugins, QueryBaseDataParameter queryBaseDataParameter) {
		// A fresh list parameter carries the org field's show-form custom params and the caller's
		// filters, so controller plugins can read both through the event.
		ListShowParameter param = new ListShowParameter();
		if (basedataProp instanceof OrgProp) {
			param.getCustomParams().putAll(((OrgProp) basedataProp).getShowFormCustomParams());
		}
		try (EntityTraceSpan span = EntityTracer.create("list",
				"DataPermFilterHelper.queryMainOrgItems");) {
			param.getListFilterParameter().getQFilters().addAll(queryBaseDataParameter.getQfilters());
			BaseDataCustomControllerEvent event = buildBaseDataCoreFilter(control, baseDataCustomControllerPlugins,
					param);
			// permFilter = join(temp(inQFilter), temp(baseDataCoreFIlter), and)
			List<QFilter> eventQFilters = new ArrayList<QFilter>(queryBaseDataParameter.getQfilters());
			if (!event.getQfilters().isEmpty()) {
				eventQFilters.addAll(event.getQfilters());
			}

			// The merged list is ANDed into one filter, which is null when the list has no
			// non-null entry, and passed with the sort, select fields and paging window.
			DynamicObjectCollection dynamicObjectCollection = PermissionFilterUtil
					.getMainOrgIds(new GetMainOrgIdsParameter(basedataProp, entityId, appId,
							joinAllQFiltersToAnd(eventQFilters), queryBaseDataParameter.getSelectFields(),
							queryBaseDataParameter.getOrderBy(), start, topSize, "47150e89000000ac"));
			if (span.isRealtime()) {
				span.addLocaleTag("inQFilter", queryBaseDataParameter.getQfilters());
				// This tag records the merged list, caller filters plus plugin filters, not only
				// the plugin filters.
				span.addLocaleTag("baseDataCoreFIlter", eventQFilters);
				span.addLocaleTag("size", dynamicObjectCollection.size());
			}
			return dynamicObjectCollection;
		}
	}

	/**
	 * Folds the list into one AND filter: the first non-null entry is copied as the seed and later
	 * non-null entries are copied and ANDed onto it. For example, [null, a, b] gives copy(a) AND
	 * copy(b), and an empty or all-null list gives null. Copies keep the result from sharing the
	 * input filter objects.
	 */
	private QFilter joinAllQFiltersToAnd(List<QFilter> mergeQFilters) {
		QFilter qfilter = null;
		for (Iterator<QFilter> iterator = mergeQFilters.iterator(); iterator.hasNext();) {
			QFilter filter = (QFilter) iterator.next();
			if (qfilter == null) {
				if (filter != null) {
					qfilter = filter.copy();
				}
			} else {
				if (filter != null) {
					qfilter.and(filter.copy());
				}
			}
		}
		return qfilter;
	}

	// 获取用户在组织下对当前实体的数据权限过滤条件
	QFilter getDataPermFilter() {
		Map<String, Object> customParams = new HashMap<String, Object>(16);
		// Uses the view's form custom params when both the control and its view exist, otherwise
		// an empty map.
		if (control != null && control.getView() != null) {
			customParams = control.getView().getFormShowParameter().getCustomParams();
		}
		return permissionService.getDataPermWithOrg(userId, appId, entityId, customParams);
	}

	// 获取用户在选择对象下的数据规则过滤条件
	QFilter getDataRuleFilter(QueryBaseDataParameterWithDt parameterObject) {
		Map<String, Object> customParams = new HashMap<String, Object>(16);
		if (control != null && control.getView() != null) {
			customParams = control.getView().getFormShowParameter().getCustomParams();
		}
		// For item-class props the base-data entity id is passed under itemClassType.
		if (parameterObject.getBasedataProp() instanceof ItemClassProp) {
			customParams.put("itemClassType", parameterObject.getBaseDataEntityId());
		}
		// Uses fieldName together with the same constant identifier that queryMainOrgItems and
		// getAppointFieldPermOrgs pass.
		return permissionService.getDataRuleForBdProp(userId, appId, entityId, fieldName, "47150e89000000ac", customParams);
	}

	private static IParameterReaderService getParameterReaderService() {
		if (parameterReaderService == null) {
			parameterReaderService = ServiceSvcFactory.getService(IParameterReaderService.class);
		}
		return parameterReaderService;

	}

	/**
	 * Reads one key from the custom parameter group kd_svc_customerparam through the cached
	 * parameter reader; the caller casts the result to a string map.
	 */
	private Object loadCustom(String key) {
		CustomParam customParam = new CustomParam();
		customParam.setGroupNumber("kd_svc_customerparam");
		Set<String> set = new HashSet<>();
		set.add(key);
		customParam.setSearchKeySet(set);
		return getParameterReaderService().loadCustomParameterFromCache(customParam);
	}

	// 查询基础资料
	public DynamicObjectCollection queryBaseDataCollections(
			QueryBaseDataParameterWithDt parameterObject) {
		// isNeedPerm runs first because it may append an id filter to the list returned by
		// getQfilters(), and either query path then picks that filter up.
		boolean isNeedPerm = isNeedPerm(parameterObject.getBasedataProp(), parameterObject.getQfilters(), parameterObject.isMainOrg());

		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		String orgSortFields = orgService.getOrgSortFields();

		// 获取排序字段
		String orderBy = "";
		if (StringUtils.isNotBlank(parameterObject.getOrderBy())) {
			orderBy = parameterObject.getOrderBy();
		} else if (parameterObject.getBasedataProp() instanceof OrgProp
				&& StringUtils.isNotBlank(orgSortFields)) {
			// 如果属性是组织,且配置了组织排序字段
			orderBy = orgSortFields;
		} else {
			// 查询参数配置，增加支持基础资料按ID排序的配置，默认为否
			Map<String, String> enableF7SchemeMap = (Map<String, String>) loadCustom("enableBasedataOrderById");
			if (enableF7SchemeMap != null
					&& "1".equals(enableF7SchemeMap.getOrDefault("enableBasedataOrderById", "0"))) {
				orderBy = parameterObject.getDt().getPrimaryKey().getName();
			} else {
				orderBy = StringUtils.isNotEmpty(parameterObject.getDt().getNumberProperty())
						? parameterObject.getDt().getNumberProperty()
						: parameterObject.getDt().getPrimaryKey().getName();
			}
		}

		DynamicObjectCollection dynamicObjectCollection;
		// The permission path passes the base-data controllers and entityId, where the other path
		// passes the base-data entity id.
		if (isNeedPerm) {
			dynamicObjectCollection = queryMainOrgItems(parameterObject.getBasedataProp(),
					parameterObject.getDt().getBasedataControllersProp(),
					new QueryBaseDataParameter(parameterObject.getQfilters(), orderBy,
							entityId,parameterObject.getSelectFields()));
		} else {
			try (EntityTraceSpan span = EntityTracer.create("list",
					"DataPermFilterHelper.queryBaseDataCollections");) {
				// The plain path combines the caller's filters, the data rule filter when one
				// exists, and enable = "1" when the base-data entity's enable property is a
				// bill-status property.
				List<QFilter> qfilters = new ArrayList<QFilter>();
				// 将输入条件加入查询
				qfilters.addAll(parameterObject.getQfilters());
				// 加入基础资料选择对象的数据规则过滤条件
				QFilter dataRuleFilter = getDataRuleFilter(parameterObject);
				if (dataRuleFilter != null) {
					qfilters.add(dataRuleFilter);
				}
				if(EntityMetadataCache.getDataEntityType(parameterObject.getDt().getName())
						.findProperty("enable") instanceof BillStatusProp) {
					// 给查询条件加上启用状态过滤条件
					qfilters.add(new QFilter("enable", "=", "1"));
				}
				// Passing the parent entity type lets queryBaseData decide whether controller
				// plugins run.
				dynamicObjectCollection = queryBaseData(
						new QueryBaseDataParameterWithTopSize(
								new QueryBaseDataParameter(qfilters, orderBy, parameterObject.getBaseDataEntityId(),
										parameterObject.getSelectFields()),
								parameterObject.getShowFormCustomParams(), parameterObject.getParentDt(), control, start, topSize));
				if (span.isRealtime()) {
					span.addLocaleTag("fieldName", fieldName);
					span.addLocaleTag("baseDataEntityId", parameterObject.getBaseDataEntityId());
					span.addLocaleTag("inQFilter", parameterObject.getQfilters());
					span.addLocaleTag("dataRuleFilter", dataRuleFilter);
					span.addLocaleTag("size", dynamicObjectCollection.size());
					span.addLocaleTag("showFormCustomParams", parameterObject.getShowFormCustomParams());
				}
			}
		}
		return dynamicObjectCollection;
	}

	/**
	 * Queries the base-data entity through the ORM. Plugin filters are added only when a parent
	 * entity type is given, and each orderBy column is added to the select list. For example,
	 * select "id,number" with orderBy "name desc, id" becomes "id,number,name": each sort item
	 * keeps its first word in lower case, and the LinkedHashSet keeps the order and drops the
	 * repeated id.
	 */
	public static DynamicObjectCollection queryBaseData(QueryBaseDataParameterWithTopSize parameterObject) {
		ORM orm = ORM.create();
		List<QFilter> listFilters = new ArrayList<QFilter>();
		//将输入条件加入查询
		listFilters.addAll(parameterObject.getQFilters());
		if (parameterObject.getParentDt() != null) {
			ListShowParameter param = new ListShowParameter();
			param.getCustomParams().putAll(parameterObject.getShowFormCustomParams());
			param.getListFilterParameter().getQFilters().addAll(listFilters);
			BaseDataCustomControllerEvent event = buildBaseDataCoreFilter(parameterObject.getControl(), parameterObject.getParentDt().getBasedataControllersProp(),param);
			if (!event.getQfilters().isEmpty()) {
				listFilters.addAll(event.getQfilters());
			}
		}
		String orderByStr = parameterObject.getOrderBy();
		String selectFieldStr = parameterObject.getSelectFields();
		if (StringUtils.isNotBlank(orderByStr)) {
			String[] tempStrs = orderByStr.trim().split(",");
			String[] selectFieldArray = selectFieldStr.split(",");
			Set<String> selectFieldList = new LinkedHashSet<>(Arrays.asList(selectFieldArray));
			for (String tempStr : tempStrs) {
				selectFieldList.add(tempStr.trim().split(" ")[0].toLowerCase());
			}
			selectFieldStr = String.join(",", selectFieldList);
		}
		// The query name is the fixed prefix plus the base-data entity id; the DataSet is closed
		// by try-with-resources once it has been turned into a plain collection.
		try (DataSet ds = orm.queryDataSet("kd.bos.filter.CommonFilterColumn." + parameterObject.getBaseDataEntityId(),
				parameterObject.getBaseDataEntityId(), selectFieldStr, listFilters.toArray(new QFilter[0]),
				parameterObject.getOrderBy(), parameterObject.getStart(), parameterObject.getTopSize(),
				WithEntityEntryDistinctable.get());) {
			return orm.toPlainDynamicObjectCollection(ds);
		}
	}

	// 判断某个基础资料是否需要显示主业务组织下有权限的数据，还是所有的数据
	private boolean isNeedPerm(IBasedataField basedataProp, List<QFilter> qfilters, boolean isMainOrg) {
		boolean isNeedPerm = false;

		// 实体维度
		String dimFldKey = "";
		String dimFldKeyStr = entityType.getPermissionControlType().getDataDimensionField();
		if (StringUtils.isNotBlank(dimFldKeyStr)) {
			String[] dimFldKeys = dimFldKeyStr.split("\\.");
			// "a.b" yields "b"; a key without a dot, or with more than one dot, keeps its first
			// segment.
			dimFldKey = dimFldKeys.length == 2 ? dimFldKeys[1] : dimFldKeys[0];
		}
		// 是否控制功能权限
		boolean isControlFuction = entityType.getPermissionControlType().isControlFunction();
		// 实体维度是否存在以及是否控制功能权限
		boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
		// 辅助维度
		String dimAssistFidKey = "";
		String dimAssistFidKeyStr = entityType.getPermissionControlType().getDataAssistDimensionField();
		if (StringUtils.isNotBlank(dimAssistFidKeyStr)) {
			String[] dimAssistFldKeys = dimAssistFidKeyStr.split("\\.");
			dimAssistFidKey = dimAssistFldKeys.length == 2 ? dimAssistFldKeys[1] : dimAssistFldKeys[0];
		}
		if (isUseDimField && (dimFldKey.equals(basedataProp.getName())
				|| (StringUtils.isNotBlank(dimAssistFidKey) && dimAssistFidKey.equals(basedataProp.getName())))) {
			if (basedataProp instanceof kd.bos.entity.property.OrgProp) {
				isNeedPerm = true;
			}else {
				getAppointFieldPermOrgs(basedataProp, qfilters);
			}
		} else if (!isUseDimField && isMainOrg) {
			isNeedPerm = true;
		}
		return isNeedPerm;
	}

	/**
	 * Appends id in the user's permitted orgs for this field to qfilters, changing the list in
	 * place, unless the user has permission for all orgs.
	 */
	private void getAppointFieldPermOrgs(IBasedataField basedataProp, List<QFilter> qfilters) {
		HasPermOrgResult hasPermOrgResult = permissionService.getAppointFieldPermOrgs(userId, appId, entityId, "47150e89000000ac",
				basedataProp.getName());
		if (!hasPermOrgResult.hasAllOrgPerm()) {
			QFilter idFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
			qfilters.add(idFilter);
		}
	}
	// 执行基础资料控制插件的过滤方法
	private static BaseDataCustomControllerEvent buildBaseDataCoreFilter(Control control,
			List<Plugin> baseDataCustomControllerPlugins,ListShowParameter param) {
		// Creates one COMMON-source event over the control and list parameter, instantiates the
		// plugins, and lets each in turn build its core filter on that shared event.
		BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(control, param, BasedataControllerSourceEnum.COMMON);
		List<IBasedataController> controllers = BasedataHelper.createPlugin(baseDataCustomControllerPlugins);
		for (IBasedataController controller : controllers) {
			controller.buildBaseDataCoreFilter(event);
		}
		return event;
	}

}
