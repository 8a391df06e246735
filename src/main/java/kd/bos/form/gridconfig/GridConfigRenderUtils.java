/*
 * Sends per-user column settings for an entry grid to the client. It first sends the user's
 * cell-sum option. It then locates the entry's column list inside the form's client runtime
 * metadata and turns the visible columns into GridConfigurationRow objects. These are merged with
 * the user's saved rows and with the grid's freeze and initial-visibility settings. In server
 * filter mode it also adds controls missing from the metadata as dynamic columns and gives each
 * column filter and sort operators. The result is a list of per-column delta maps, sent with the
 * "updateGridColumnMetaData" client call after dropping equivalent calls already queued for the
 * same entry.
 */
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.filter.ListColumnCompareHelper;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.flex.FlexSplitColsCache;
import kd.bos.form.flex.FlexSplitColumn;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListColumnGroupConfig;
import kd.bos.list.ListColumnCompareType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.constant.UserParaType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 分录列表个性化配置工具类
 *
 */
@SdkPublic
public class GridConfigRenderUtils {
	/**
	 * Key under which runtime metadata nests child controls; the entry search recurses through
	 * every level of this key until it finds the grid.
	 */
	private static final String KEY_ITEMS = "items";
	public static final String ENTRYFIELD_SETTING = "entryfield_setting";
	public static final String SETTING_IN_ENTRY = "setting_in_entry";
    private static final String CHILDREN = "children";
    /**
     * Type name given to every tracing span opened here, so both spans group under one name.
     */
    private static final String TYPE_NAME = "GridConfigUitls";
    /**
     * Tag name for the JSON of a field's compare types, recorded only when the span is realtime.
     */
    private static final String SPAN_COMPARETYPES = "compareTypes";
    /**
     * Tag name for the resolved filter field name, which can differ from the column's dataIndex
     * after display-property or reference rewriting.
     */
    private static final String SPAN_FIELDNAME = "fieldname";
    /**
     * Client method for delta updates; it is also matched by name when queued calls are removed,
     * so both uses must stay identical.
     */
    private static final String UPDATE_GRIDCOLUMN_METADATA = "updateGridColumnMetaData";
    // 分录元数据中的过滤/排序模式
    private static final String KEY_ORDERANDFILTER = "orderAndFilter";
    
    /**
     * 服务端过滤模式下需要随列配置一起更新的过滤、排序相关列属性
     */
    private static final List<String> FILTERANDSORT_COLUMN_PROPS = Arrays.asList(
    		"sort",
    		"filter",
    		"filterItems",
    		"isBaseData",
    		"comboItems");
    
    /**
     * Written to FlexGridConfigRow.setFlexSplit when the flex control splits by default (or is not
     * found).
     */
    private static final int FLEX_SPLIT_STAT = 1;
    /**
     * Written to FlexGridConfigRow.setFlexSplit when the flex control is not split by default.
     */
    private static final int FLEX_MERGE_STAT = 0;
    
    /**
     * Static helpers only; no instances are created.
     */
    private GridConfigRenderUtils() {
    }
    
    /**
     * 为分录添加个性化配置功能
     *
     * @param view                  表单视图
     * @param entryId               分录标识
     * @param gridConfigurationRows 分录配置信息
     * @deprecated 方法弃用，可使用 {@link GridConfigRenderUtils#renderGridConfig(IFormView,
     *         String)}替代
     */
    @Deprecated
    public static void renderGridConfig(IFormView view, String entryId,
        List<GridConfigurationRow> gridConfigurationRows) {
        // 按用户选项设置是否开启合计
        setCellSum(view, entryId);
        // Both lists stay null for controls that are not EntryGrid, so such controls proceed only
        // when saved rows are given.
        List<Map<String, String>> freezeList = null;
        List<Map<String, String>> initField = null;
        Control control = view.getControl(entryId);
        if (control instanceof EntryGrid) {
            freezeList = ((EntryGrid)view.getControl(entryId)).getFreezeList();
            // 初始化列配置
            initField = ((EntryGrid)view.getControl(entryId)).getInitField();
        }
        String formId = view.getFormShowParameter().getFormId();
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // 参数不为空，或冻结列不为空，或初始化列不为空，或动态字段
        if (!CollectionUtils.isEmpty(gridConfigurationRows) || !CollectionUtils.isEmpty(freezeList)
            || isServerFilterModle(control) || !CollectionUtils.isEmpty(initField)) {
            // Null when no item with this id and a "columns" key exists; then only the cell-sum
            // call has been sent.
            Map<String, Object> entryMeta = getEntryRuntimeMeta(formId, entryId);
            if (entryMeta != null) {
                Map<String, Object> configMeta = new HashMap<>(16);
                // This list lives inside entryMeta, so the additions and flag changes below alter
                // what is sent as configMeta.
                List<Map<String, Object>> columnMeta = (List<Map<String, Object>>)entryMeta.get("columns");
                // 获取动态字段，并合并进columnMeta集合
                List<Map<String, Object>> dynamicCreateColumns =
                    getDynamicCreateColumns(view, entryId, columnMeta);
                if (!CollectionUtils.isEmpty(dynamicCreateColumns)) {
                    // Dynamic columns are appended here before freezing, visibility and compare
                    // operators are applied, so those steps cover them as well.
                    columnMeta.addAll(dynamicCreateColumns);
                }
                if (!CollectionUtils.isEmpty(freezeList)) {
                    setListColumnFixed(columnMeta, freezeList);
                }
                if (!CollectionUtils.isEmpty(initField)) {
                    setInitField(columnMeta, initField);
                }
                // 添加比较类型
                if (isServerFilterModle(control)) {
                    setColumnCompareOperators(view, columnMeta, entryMeta.get(KEY_ORDERANDFILTER));
                }
                // 更新runtimeMeta
                List<Map<String, Object>> reorderMeta = mergeConfigAndMeta(columnMeta, gridConfigurationRows);
                entryMeta.put("columns", reorderMeta);
                configMeta.putAll(entryMeta);
                // Drops queued createGridColumns calls for this entry whose map carries "columns",
                // so only this full column set reaches the client; the cell-sum call has no
                // "columns" key and survives.
                proxy.removeInvokeControlMethod(param -> Optional.ofNullable(param)
                    .filter(p -> entryId.equals(p.getkey()) && "createGridColumns".equals(p.getmethodname()))
                    .map(ICallParameter::getargs)
                    .filter(args -> args.length > 0 && args[0] instanceof Map
                        && ((Map<String, Object>)args[0]).containsKey("columns"))
                    .isPresent());
                proxy.invokeControlMethod(entryId, "createGridColumns", configMeta);
            }
        }
    }
    
    /**
     * 渲染分录配置信息
     * 
     * @param view grid所在的表单视图
     * @param entryId 要渲染列信息的entryId
     */
    public static void renderGridConfig(IFormView view, String entryId) {
        // Stays null until one of the two sources below supplies the saved rows.
        List<GridConfigurationRow> gridConfigurationRows = null;
        IFormUserConfig service = view.getService(IFormUserConfig.class);
        // Without the user-config service the rows come straight from GridConfigDAO for this form
        // and entry.
        if (service == null) {
            // 无法获取到(IFormUserConfig)服务时，直接读取分录配置
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            gridConfigurationRows = gridConfigDAO.getGridConfig(view.getFormShowParameter().getFormId(), entryId);
        } else {
            // The key combines form id and entry id; the stored setting is a JSON array of
            // GridConfigurationRow.
            String key = GridConfigDAO.buildUserConfigKey(view.getFormShowParameter().getFormId(), entryId);
            UserConfig userConfig = service.loadUserConfig(key);
            if (userConfig != null && !StringUtils.isBlank(userConfig.getSetting())) {
                gridConfigurationRows = SerializationUtils
                        .fromJsonStringToList(userConfig.getSetting(), GridConfigurationRow.class);
            } else {
                // An empty list, not null, when nothing is saved; updateGridConfig treats both the
                // same in its early-exit check.
                gridConfigurationRows = new ArrayList<>();
            }
        }
        // Not a reset, so columns without user changes send only the deltas that differ from
        // metadata.
        updateGridConfig(view, entryId, gridConfigurationRows);
    }
    
    /**
     * 重置分录
     *
     * @param view    表单视图
     * @param entryId 分录标识
     */
    public static void resetGridConfig(IFormView view, String entryId) {
        // Null user rows with isReset true skips the early exit. Rows then come only from
        // metadata, and "vi" and "text-align" go back to metadata values.
        updateGridConfig(view, entryId, null, true);
    }
    
    private static void updateGridConfig(IFormView view, String entryId,
        List<GridConfigurationRow> userGridConfigurationRows) {
        // Two-argument form used by renderGridConfig; it never resets.
        updateGridConfig(view, entryId, userGridConfigurationRows, false);
    }
    
    private static void updateGridConfig(IFormView view, String entryId,
        List<GridConfigurationRow> userGridConfigurationRows, boolean isReset) {
        // The span is closed by try-with-resources; tags are recorded only when tracing is
        // realtime, to avoid serialising large values otherwise.
        try (EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "updateGridConfig")) {
            if (span.isRealtime()) {
                span.addTag("entryId", entryId);
                span.addLocaleTag("userGridConfigurationRows", userGridConfigurationRows);
                span.addLocaleTag("isReset", isReset);
            }
            // 按用户选项设置是否开启合计
            setCellSum(view, entryId);
            String formId = view.getFormShowParameter().getFormId();
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            // Fetched once here; freeze and initial-field settings are read only from EntryGrid
            // controls.
            Control control = view.getControl(entryId);
            List<Map<String, String>> freezeList = null;
            List<Map<String, String>> initField = null;
            if (control instanceof EntryGrid) {
                freezeList = ((EntryGrid)view.getControl(entryId)).getFreezeList();
                initField = ((EntryGrid)view.getControl(entryId)).getInitField();
            }
            List<GridConfigurationRow> gridConfigurationRows = null;
            // 获取grid是否为服务端过滤模式
            boolean serverFilterModle = isServerFilterModle(control);
            // Nothing to apply, so return with only the cell-sum call sent. A reset never stops
            // here because it must restore metadata values.
            if (!isReset && CollectionUtils.isEmpty(userGridConfigurationRows) && CollectionUtils.isEmpty(freezeList)
                && !serverFilterModle && CollectionUtils.isEmpty(initField)) {
                return;
            }
            // getFieldApInfo parses the metadata again, so these rows come from a separate copy
            // from entryMeta below. It keeps only columns visible in the current status.
            List<GridConfigurationRow> entityGridConfigurationRows = getFieldApInfo(view, formId, entryId);
            if (entityGridConfigurationRows == null) {
                // 未取到分录配置时使用空集合，保证后续处理继续执行
                entityGridConfigurationRows = new ArrayList<>(1);
            }
            // 更新gridColumnMetaData，运行时元数据才是真实生效的
            Map<String, Object> entryMeta = getEntryRuntimeMeta(formId, entryId);
            if (entryMeta != null) {
                List<Map<String, Object>> columnMetas = (List<Map<String, Object>>)entryMeta.get("columns");
                // "所有字段"中设置冻结列
                if (!CollectionUtils.isEmpty(freezeList)) {
                    // Freeze flags go both on the rows and on the metadata columns. The rows
                    // produce the isFixed deltas; the metadata gives the baseline they are
                    // compared against.
                    setListColumnFixed(entityGridConfigurationRows, freezeList);
                    // Marks the metadata columns with isFixed/isFixedRight from the resolved
                    // freeze list.
                    setListColumnFixed(columnMetas, freezeList);
                }
                // "所有字段"中设置初始显示字段、初始隐藏字段
                if (!CollectionUtils.isEmpty(initField)) {
                    // Initial visibility is applied only to the metadata-built rows; when user
                    // rows exist, the user rows win for shared fields in the merge below.
                    setInitField(entityGridConfigurationRows, initField);
                }
                if (!CollectionUtils.isEmpty(userGridConfigurationRows)) {
                    // Keeps the user's order and settings for fields still in metadata and appends
                    // metadata-only fields.
                    gridConfigurationRows =
                        combineGridConfigurationRow(userGridConfigurationRows, entityGridConfigurationRows);
                } else {
                    gridConfigurationRows = entityGridConfigurationRows;
                }
                // With no metadata columns, no update call is queued at all.
                if (columnMetas != null && columnMetas.size() > 0) {
                    List<Map<String, Object>> dynamicColumnList = null;
                    if (serverFilterModle) {
                        // 获取动态字段，并合并进columnMetas集合
                        dynamicColumnList = getDynamicCreateColumns(view, entryId, columnMetas);
                        if (!CollectionUtils.isEmpty(dynamicColumnList)) {
                            columnMetas.addAll(dynamicColumnList);
                        }
                        // 添加比较类型
                        setColumnCompareOperators(view, columnMetas, entryMeta.get(KEY_ORDERANDFILTER));
                    }
                    // Flattened over children and built after the dynamic columns are appended, so
                    // lookups by dataIndex reach nested and dynamic columns.
                    Map<String, Map<String, Object>> columnMetaMap = getColumnMetaMap(columnMetas);
                    List<Map<String, Object>> updateGridConfigurationList = getUpdateGridConfigurationList(
                        gridConfigurationRows, columnMetaMap, isReset, serverFilterModle);
                    // 获取动态字段的过滤排序信息
                    if (!CollectionUtils.isEmpty(dynamicColumnList)) {
                        // Dynamic columns are absent from the rows, so they contribute only their
                        // filter/sort properties.
                        updateGridConfigurationList
                            .addAll(getUpdateGridConfigurationByDynamicColumnList(columnMetaMap, dynamicColumnList));
                    }

                    // May stay without a "columns" entry when there are no deltas, and is still
                    // sent in that form.
                    Map<String, Object> configMeta = new HashMap<>(1);
                    if (!CollectionUtils.isEmpty(updateGridConfigurationList)) {
                        // rk and seq go first with only a dataIndex, so the client keeps them at
                        // the front unchanged.
                        List<Map<String, Object>> sysColumnList = getSysColumnList(columnMetaMap);
                        sysColumnList.addAll(updateGridConfigurationList);
                        configMeta.put("columns", sysColumnList);
                    }

                    if (span.isRealtime()) {
                        span.addLocaleTag("serverFilterModle", serverFilterModle);
                        span.addLocaleTag("columnMetaMap", columnMetaMap);
                        span.addLocaleTag("freezeList", freezeList);
                        span.addLocaleTag("dynamicColumnList", dynamicColumnList);
                        span.addLocaleTag("configMeta", configMeta);
                    }
                    // 移除已排队且与本次内容相同的列更新调用，避免重复下发
                    proxy.removeInvokeControlMethod(param -> Optional
                        .ofNullable(param)
                        .filter(p -> entryId.equals(p.getkey()) && UPDATE_GRIDCOLUMN_METADATA.equals(p.getmethodname()))
                        .map(ICallParameter::getargs)
                        .filter(
                            args -> args.length > 0 && args[0] instanceof Map
                                && isEqUpdateGridColumnMetaData(configMeta, (Map<String, Object>)args[0]))
                        .isPresent());
                    // Queued after the removal, so at most one equivalent delta call per entry
                    // remains.
                    proxy.invokeControlMethod(entryId, UPDATE_GRIDCOLUMN_METADATA, configMeta);
                }
            }
        }
    }
    
    /**
     * Sends the unmodified metadata columns through createGridColumns, rebuilding the grid with no
     * user settings applied; the metadata is looked up by the view's entity id.
     */
    public static void disableGridConfig(IFormView view, String entryId) {
        Map<String, Object> entryMeta = getEntryRuntimeMeta(view.getEntityId(), entryId);
        if (entryMeta != null) {
            List<Map<String, Object>> columnMeta = (List<Map<String, Object>>)entryMeta.get("columns");
            entryMeta.put("columns", columnMeta);
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            proxy.invokeControlMethod(entryId, "createGridColumns", entryMeta);
        }
    }
    
    /**
     * 根据元数据构建个性化配置信息
     *
     * @param view    表单视图
     * @param formId  表单标识
     * @param entryId 分录标识
     * @return 个性化配置信息
     */
    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String entryId) {
        // Freshly parsed metadata; the system columns can be removed from it without affecting
        // other lookups.
        Map<String, Object> entryMeta = getEntryRuntimeMeta(formId, entryId);
        // When the entry is not found the list is empty, and so is the result.
        List<Map<String, Object>> columnMeta = entryMeta == null ? new ArrayList<>() :
            (List<Map<String, Object>>)entryMeta.get("columns");
        // 排除系统列
        Iterator<Map<String, Object>> iterator = columnMeta.iterator();
        // Removes the rk and seq system columns by dataIndex so they never become configurable
        // rows.
        while (iterator.hasNext()) {
            Map<String, Object> colMeta = iterator.next();
            Object dataIndex = colMeta.get("dataIndex");
            if ("rk".equals(dataIndex) || "seq".equals(dataIndex)) {
                iterator.remove();
            }
        }
        // The remaining columns are also filtered by status visibility bits.
        return buildGridConfiguration(view, columnMeta);
    }
    
    /**
     * 递归构建分录配置信息
     *
     * @param columnMeta 列配置cols集合
     * @return 分录配置信息
     */
    private static List<GridConfigurationRow> buildGridConfiguration(IFormView view,
        List<Map<String, Object>> columnMeta) {

        // Sized for the worst case; columns hidden in the current status are skipped.
        List<GridConfigurationRow> currentFields = new ArrayList<>(columnMeta.size());
        for (int i = 0; i < columnMeta.size(); i++) {
            Map<String, Object> colMeta = columnMeta.get(i);
            if (colMeta != null) {
                // "vi" is a visibility bit mask; a column without it is left out.
                String visibleStr = colMeta.get("vi") == null ? "" : colMeta.get("vi").toString();
                if (StringUtils.isBlank(visibleStr)) {
                    continue;
                }

                int visible = Integer.parseInt(visibleStr);
                // Bit 8 must be set whatever the status. Because 63 is 1+2+4+8+16+32, the default
                // value passes every check below.
                if ((visible & 8) != 8) {
                    continue;
                }

                // Bill views test five status bits (1 add, 2 edit, 4 view, 0x10 submit, 0x20
                // audit); others test three. Example: vi=13 (8+4+1) is kept in ADDNEW and VIEW and
                // skipped in EDIT.
                if (view instanceof IBillView) {

                    // Assumes the show parameter of an IBillView is a BillShowParameter.
                    BillOperationStatus billOperationStatus =
                        ((BillShowParameter)view.getFormShowParameter()).getBillStatus();

                    if (billOperationStatus == BillOperationStatus.ADDNEW && (visible & 1) != 1) {
                        continue;
                    } else if (billOperationStatus == BillOperationStatus.EDIT && (visible & 2) != 2) {
                        continue;
                    } else if (billOperationStatus == BillOperationStatus.VIEW && (visible & 4) != 4) {
                        continue;
                    } else if (billOperationStatus == BillOperationStatus.SUBMIT && (visible & 0x10) != 0x10) {
                        continue;
                    } else if (billOperationStatus == BillOperationStatus.AUDIT && (visible & 0x20) != 0x20) {
                        continue;
                    }

                } else {

                    // Non-bill forms have no submit or audit status, so only bits 1, 2 and 4 are
                    // tested.
                    OperationStatus operationStatus = view.getFormShowParameter().getStatus();

                    if (operationStatus == OperationStatus.ADDNEW && (visible & 1) != 1) {
                        continue;
                    } else if (operationStatus == OperationStatus.EDIT && (visible & 2) != 2) {
                        continue;
                    } else if (operationStatus == OperationStatus.VIEW && (visible & 4) != 4) {
                        continue;
                    }

                }

                // 字段名
                LocaleString name = new LocaleString();
                // "header" maps language codes to text, copied one by one into the LocaleString.
                if (colMeta.get("header") != null) {
                    for (Map.Entry<String, String> entry : ((Map<String, String>)colMeta.get("header")).entrySet()) {
                        name.setItem(entry.getKey(), entry.getValue());
                    }
                }
                // 宽度
                int width = 0;
                // Width comes from the first non-blank, non-percentage entry in the "w" map.
                // Example: "120.5px" loses "px", splits at "." and gives 120; a "%" width leaves
                // 0.
                if (colMeta.get("w") != null) {
                    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)((Map)colMeta.get("w"))
                        .entrySet()) {
                        if (StringUtils.isNotBlank(entry.getValue()) && !entry.getValue().contains("%")) {
                            width = Integer.parseInt(entry.getValue().replace("px", "").split("\\.")[0]);
                            break;
                        }
                    }
                }
                // 文字对齐方式
                Object align = colMeta.get("text-align");
                // Missing or non-string alignment becomes "default", which is also the baseline
                // used when building update deltas.
                String textAlign = align instanceof String ? (String)align : "default";
                // 字段唯一标识为map中的key 字段标识
                Object k = colMeta.get("dataIndex");
                // A non-string dataIndex gives a null field key, which matches nothing later.
                String key = k instanceof String ? (String)k : null;
                
                GridConfigurationRow bean = new GridConfigurationRow(name, width, textAlign, key);
                //处理可展开列
                Object children = colMeta.get(CHILDREN);
                // Grouped columns recurse with the same status checks, so hidden children drop out
                // of the group.
                if (children != null) {
                    bean.setChildren(buildGridConfiguration(view, (List<Map<String, Object>>)children));
                }
                
                // May return a FlexGridConfigRow in place of the row built here.
                bean = buildGridConfigFlex(view, bean, colMeta);
                currentFields.add(bean);
            }
        }
        return currentFields;
    }
    
    private static GridConfigurationRow buildGridConfigFlex(IFormView view, GridConfigurationRow bean,
        Map<String, Object> colMeta) {
        // Only a map editor whose type is not "flexfield" ends here; columns without an editor map
        // still go on to the page-cache lookup.
        if (colMeta != null) {
            Object editor = colMeta.get("editor");
            if (editor instanceof Map<?, ?>) {
                if (!StringUtils.equals("flexfield", (String)((Map<?, ?>)editor).get("type"))) {
                    return bean;
                }
            }
        }
        // The flex control stores its split columns in the page cache as JSON under
        // "<fieldKey>.splitCols"; nothing cached means no split children.
        String pageCacheKey = bean.getFieldKey() + ".splitCols";
        String flexSplitCols = view.getPageCache().get(pageCacheKey);
        if (StringUtils.isBlank(flexSplitCols)) {
            return bean;
        }
        FlexSplitColsCache flexSplitColsCache =
            SerializationUtils.fromJsonString(flexSplitCols, FlexSplitColsCache.class);
        Set<FlexSplitColumn> flexSplitColumnSet = flexSplitColsCache.getAllSplitColumnSet();
        // Each split column becomes a child row with width 0 and default alignment.
        List<GridConfigurationRow> flexChildren = new ArrayList<>(flexSplitColumnSet.size());
        for (FlexSplitColumn splitColumn : flexSplitColumnSet) {
            LocaleString columnName = splitColumn.getColumnName();
            String dataIndex = (String)splitColumn.getDataIndex();
            GridConfigurationRow configurationRow = new GridConfigurationRow(columnName, 0, "default", dataIndex);
            flexChildren.add(configurationRow);
        }
        if (!flexChildren.isEmpty()) {
            // Copies the base row into the flex row type so it can carry split state and the split
            // children.
            FlexGridConfigRow row = new FlexGridConfigRow();
            row.copy(bean);
            FlexEdit flexEdit = (FlexEdit)view.getControl(bean.getFieldKey());
            // A missing FlexEdit counts as split by default.
            row.setDefaultSplit(flexEdit == null || flexEdit.isDefaultSplit());
            if (row.isDefaultSplit()) {
                row.setFlexSplit(FLEX_SPLIT_STAT);
            } else {
                row.setFlexSplit(FLEX_MERGE_STAT);
            }
            // Replaces any children copied from the base row with the split columns.
            row.setChildren(flexChildren);
            row.setFlexMaxSize(0);
            return row;
        }
        return bean;
    }
    
    /**
     * Each call loads the client form metadata string and parses it again, so the maps returned by
     * different calls are separate.
     */
    private static Map<String, Object> getEntryRuntimeMeta(String formId, String entryId) {
        // 获取runtimeMeta
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        String metadataString = metadataService.loadClientFormMeta(formId);
        Map<String, Object> meta = SerializationUtils.fromJsonString(metadataString, Map.class);
        return getEntryRuntimeMeta(entryId, meta);
    }
    
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getEntryRuntimeMeta(String entryId, Map<String, Object> meta) {
        if (meta != null && meta.containsKey(KEY_ITEMS) && meta.get(KEY_ITEMS) instanceof List) {
            List<Map<String, Object>> items = (List<Map<String, Object>>)meta.get(KEY_ITEMS);
            if (items != null && !items.isEmpty()) {
                for (Map<String, Object> item : items) {
                    // An item with the right id but no "columns" is not taken; the search goes
                    // into its children instead.
                    if (item.containsKey("id") && item.containsKey("columns")
                        && Objects.equals(entryId, item.get("id"))) {
                        return item;
                    } else {
                        Map<String, Object> metadata = getEntryRuntimeMeta(entryId, item);
                        if (metadata != null) {
                            return metadata;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    private static List<Map<String, Object>> mergeConfigAndMeta(List<Map<String, Object>> columnMeta,
        List<GridConfigurationRow> setting) {
        // Lists with fewer than three columns are returned as they are, without reordering.
        if (columnMeta == null || columnMeta.size() < 3) {
            return columnMeta;
        }

        List<Map<String, Object>> newMeta = new ArrayList<>(columnMeta.size());
        // rk列
        newMeta.add(columnMeta.get(0));
        columnMeta.remove(0);
        // seq列
        newMeta.add(columnMeta.get(0));
        columnMeta.remove(0);

        // Settings apply to the remaining columns, which follow the fixed two.
        newMeta.addAll(combineRuntimeMeta(columnMeta, setting));
        return newMeta;
    }
    
    private static List<Map<String, Object>> combineRuntimeMeta(List<Map<String, Object>> columnMeta,
        List<GridConfigurationRow> setting) {

        // Without settings the columns keep metadata order and values.
        if (CollectionUtils.isEmpty(columnMeta) || CollectionUtils.isEmpty(setting)) {
            return columnMeta;
        }

        // Insertion-ordered map keyed by dataIndex; for duplicate keys the first column wins, and
        // leftovers come out in metadata order.
        Map<Object, Map<String, Object>> colsRunTimeMetaMap = columnMeta.stream()
            .collect(Collectors.toMap(item -> item.get("dataIndex"), Function.identity(), (o2, o3) -> o2,
                LinkedHashMap::new));

        List<Map<String, Object>> newMeta = new ArrayList<>(columnMeta.size());
        // Output order follows the settings; a setting naming a field absent from metadata is
        // ignored.
        for (Iterator<GridConfigurationRow> it = setting.iterator(); it.hasNext();) {
            GridConfigurationRow bean = it.next();
            String fieldKey = bean.getFieldKey();
            Map<String, Object> colMeta = colsRunTimeMetaMap.get(fieldKey);
            if (colMeta != null) {
                // A blank mask becomes 63, all six status bits, before the hide check below may
                // zero it.
                if (StringUtils.isBlank(colMeta.get("vi"))) {
                    colMeta.put("vi", 63);
                }
                if (bean.isHide()) {
                    colMeta.put("vi", 0);
                }
                // 是否冻结设置
                if (bean.isFreeze()) {
                    // Freezing is only switched on here, never cleared, so a metadata isFixed
                    // stays when the setting is unfrozen.
                    colMeta.put("isFixed", bean.isFreeze());
                }
                // 是否右侧冻结设置
                if (bean.isFreezer()) {
                    colMeta.put("isFixedRight", true);
                }
                // 列宽设置
                if (bean.getColWidth() != 0) {
                    // A stored width replaces "w" as a LocaleString keyed by the current request
                    // language.
                    RequestContext rs = RequestContext.get();
                    colMeta.put("w", new LocaleString(rs.getLang().name(), Integer.valueOf(bean.getColWidth())));
                }
                // 文字对齐设置
                if (bean.getTextAlign() != null) {
                    colMeta.put("text-align", bean.getTextAlign());
                }
                // Removed so that only unmatched metadata columns remain to be appended at the
                // end.
                colsRunTimeMetaMap.remove(fieldKey);
                newMeta.add(colMeta);

                // 处理分组列
                Object children = colMeta.get(CHILDREN);
                // Group children are reordered by the setting's children; if those are empty the
                // metadata children stay as they are.
                if (children != null) {
                    colMeta.put(CHILDREN,
                        combineRuntimeMeta((List<Map<String, Object>>)colMeta.get(CHILDREN), bean.getChildren()));
                }
            }
        }
        newMeta.addAll(colsRunTimeMetaMap.values());
        return newMeta;
    }
    
    /**
     * Accepts list columns, column configs, GridConfigurationRow objects or metadata maps. Flags
     * are only set to true, never cleared, and right freezing is applied only to the last two
     * kinds.
     */
    public static void setListColumnFixed(List<?> listColumns, List<Map<String, String>> freezeList) {
        if (CollectionUtils.isEmpty(freezeList)) {
            return;
        }

        // Both helpers rewrite the passed freeze list in place, so the caller's list ends up with
        // contiguous freeze flags.
        Map<String, String> freezeMap = resetFreezeList(freezeList);
        Map<String, String> freezerMap = resetFreezerList(freezeList);
        for (Object column : listColumns) {
            String columnkey = "";
            boolean isFreeze = false;
            if (column instanceof IListColumn) {
                columnkey = ((IListColumn)column).getListFieldKey();
                // List columns without a list field key fall back to their control key.
                if (StringUtils.isBlank(columnkey) && column instanceof AbstractListColumn) {
                    columnkey = ((AbstractListColumn)column).getKey();
                }
                if (StringUtils.isBlank(columnkey)) {
                    continue;
                }
                isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((IListColumn)column).setFixed(isFreeze);
                }
            } else if (column instanceof IListColumnConfig) {
                columnkey = ((IListColumnConfig)column).getListFieldKey();
                if (StringUtils.isBlank(columnkey)) {
                    continue;
                }
                isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((IListColumnConfig)column).setFixed(isFreeze);
                    // A frozen column group also freezes every nested column and subgroup.
                    if (column instanceof Container) {
                        setFixed(column);
                    }
                }
            } else if (column instanceof GridConfigurationRow) {
                columnkey = ((GridConfigurationRow)column).getFieldKey();
                if (StringUtils.isBlank(columnkey)) {
                    continue;
                }
                isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((GridConfigurationRow)column).setFreeze(isFreeze);
                }
                boolean isFreezer = Boolean.parseBoolean(freezerMap.get(columnkey));
                if (isFreezer) {
                    ((GridConfigurationRow)column).setFreezer(isFreezer);
                }
            } else if (column instanceof Map) {
                // Metadata maps are matched by dataIndex and get the same "isFixed"/"isFixedRight"
                // keys the client reads.
                columnkey = ((Map<String, Object>)column).get("dataIndex") == null ? ""
                    : (String)((Map<String, Object>)column).get("dataIndex");
                if (StringUtils.isBlank(columnkey)) {
                    continue;
                }
                isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((Map<String, Object>)column).put("isFixed", isFreeze);
                }
                boolean isFreezer = Boolean.parseBoolean(freezerMap.get(columnkey));
                if (isFreezer) {
                    ((Map<String, Object>)column).put("isFixedRight", isFreezer);
                }

            }
        }

    }
    
    /**
     * Recurses through nested groups so every leaf column under a frozen group becomes fixed.
     */
    private static void setFixed(Object column) {
        if (column instanceof Container) {
            List<Control> items = ((Container)column).getItems();
            for (int i = 0; i < items.size(); i++) {
                Control control = items.get(i);
                if (control instanceof IListColumnGroupConfig) {
                    ((IListColumnGroupConfig)control).setFixed(true);
                    setFixed(control);
                } else if (control instanceof AbstractListColumn) {
                    ((AbstractListColumn)control).setFixed(true);
                }
            }
        }
    }
    
    /**
     * 重置冻结列，保证最后一个冻结列之前的列都属于冻结列
     *
     * @param freezeList 冻结列配置
     * @return 列标识与是否冻结的映射
     */
    private static Map<String, String> resetFreezeList(List<Map<String, String>> freezeList) {
        // Left freezing must be contiguous. Every entry before the last "isfreeze" true is marked
        // true. Example: [false,true,false,true,false] becomes [true,true,true,true,false].
        Map<String, String> map = new HashMap<>(16);
        int index = 0;
        if (!CollectionUtils.isEmpty(freezeList)) {
            // Scans from the end to find the last frozen entry; when none is frozen, index stays 0
            // and nothing is changed.
            for (int i = freezeList.size() - 1; i >= 0; i--) {
                boolean isFreeze = Boolean.parseBoolean(freezeList.get(i).get("isfreeze"));
                if (isFreeze) {
                    index = i;
                    break;
                }
            }
            for (int j = 0; j < index; j++) {
                freezeList.get(j).put("isfreeze", "true");
            }
            // Keyed by "freezelistkey"; for duplicate keys the later entry's value wins.
            map = freezeList.stream()
                .collect(Collectors.toMap(k -> k.get("freezelistkey"), v -> v.get("isfreeze"), (x, y) -> y));
            return map;
        }
        return map;
    }
    
    /**
     * Right freezing is contiguous to the end. Every entry after the first "isfreezer" true is
     * marked true. Example: [false,true,false,false] becomes [false,true,true,true].
     */
    private static Map<String, String> resetFreezerList(List<Map<String, String>> freezeList) {
        Map<String, String> map = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(freezeList)) {
            // Starts at the last index, so with no right-frozen entry the marking loop does not
            // run.
            int index = freezeList.size() - 1;
            for (int i = 0; i < freezeList.size(); i++) {
                boolean isFreezer = Boolean.parseBoolean(freezeList.get(i).get("isfreezer"));
                if (isFreezer) {
                    index = i;
                    break;
                }
            }
            for (int j = freezeList.size() - 1; j > index; j--) {
                freezeList.get(j).put("isfreezer", "true");
            }
            map = freezeList.stream().collect(
                Collectors.toMap(k -> k.get("freezelistkey"), v -> v.get("isfreezer") != null ? v.get("isfreezer") : "false", (x, y) -> y));
            return map;
        }
        return map;
    }

    /**
     * 按初始显示配置设置列的隐藏状态
     *
     * @param listColumns 列集合
     * @param initField 初始显示字段配置
     */
    public static void setInitField(List<?> listColumns, List<Map<String, String>> initField) {
        if (CollectionUtils.isEmpty(initField)) {
            return;
        }

        // Maps "fieldkey" to "isvisible"; for duplicate keys the later entry wins.
        Map<String, String> visibleMap = initField.stream()
                .collect(Collectors.toMap(k -> k.get("fieldkey"), v -> v.get("isvisible"), (x, y) -> y));
        for (Object column : listColumns) {
            setInitFieldVi(column, visibleMap);
        }
    }

    /**
     * Config rows absent from the map are unhidden, rows marked not visible are hidden, and rows
     * marked "true" are left as they are. Metadata maps are only ever set to vi 0, never restored.
     */
    private static void setInitFieldVi(Object column, Map<String, String> visibleMap) {
        if (column instanceof GridConfigurationRow) {
            String columnKey = ((GridConfigurationRow)column).getFieldKey();
            // Fields not listed in the initial settings become visible again.
            if (!visibleMap.containsKey(columnKey)) {
                ((GridConfigurationRow)column).setHide(false);
            } else if (Boolean.FALSE.equals(Boolean.parseBoolean(visibleMap.get(columnKey)))) {
                ((GridConfigurationRow)column).setHide(true);
            }
            List<GridConfigurationRow> children = ((GridConfigurationRow)column).getChildren();
            if (children == null || children.isEmpty()) {
                return;
            }
            for (GridConfigurationRow row : children) {
                setInitFieldVi(row, visibleMap);
            }
        } else if (column instanceof Map) {
            String columnKey = ((Map<String, Object>)column).get("dataIndex") == null ? ""
                : (String)((Map<String, Object>)column).get("dataIndex");
            // A metadata column listed as not visible gets vi 0, which hides it in every status.
            if (visibleMap.containsKey(columnKey) && Boolean.FALSE.equals(Boolean.parseBoolean(visibleMap.get(columnKey)))) {
                ((Map<String, Object>)column).put("vi", 0);
            }
            List<Map> children = (List<Map>)((Map<String, Object>)column).get(CHILDREN);
            if (children == null || children.isEmpty()) {
                return;
            }
            for (Map row : children) {
                setInitFieldVi(row, visibleMap);
            }
        }
    }

    /**
     * 获取grid是否为服务端过滤模式
     *
     * @param control eg:EntryGrid,treeGrid
     * @return true 是，false 否
     */
    private static boolean isServerFilterModle(Control control) {
        // Only EntryGrid controls report server filter mode; other controls return false.
        if (control instanceof EntryGrid) {
            return ((EntryGrid)control).isServerFilterModle();
        }
        return false;
    }

    /**
     * 添加比较类型
     *
     * @param view         表单视图
     * @param columnMeta   列配置信息
     * @param orderAndFilter 过滤/排序模式，0或3支持过滤，0或2支持排序
     */

    private static void setColumnCompareOperators(IFormView view, List<Map<String, Object>> columnMeta,
            Object orderAndFilter) {

        try (EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "setColumnCompareOperators")) {

            // Each column's "sort" and "filter" are decided here. orderAndFilter as an Integer
            // overrides the column's own values; otherwise the own values are kept.
            for (Map<String, Object> column : columnMeta) {
                String fieldName = (String)column.get("dataIndex");
                // Children are handled first, then the group column itself.
                ArrayList children = column.get(CHILDREN) == null ? null : (ArrayList)column.get(CHILDREN);
                if (!CollectionUtils.isEmpty(children)) {
                    setColumnCompareOperators(view, children, orderAndFilter);
                }

                // Looked up by dataIndex; group or dynamic columns without a model property get
                // null and use the general path.
                IDataEntityProperty property = view.getModel().getProperty(fieldName);
                // 多选基础资料、多类别基础资料、弹性域字段不支持过滤和排序
                if (property instanceof MulBasedataProp || property instanceof ItemClassProp
                        || property instanceof FlexProp) {
                    column.put("sort", false);
                    column.put("filter", false);
                    continue;
                }
                // Time fields are sortable but never filterable, whatever the mode.
                if (property instanceof TimeProp) {
                    column.put("sort", true);
                    column.put("filter", false);
                    continue;
                }

                // 利用原有的值
                Object sort = (Object)column.get("sort");
                Object filter = (Object)column.get("filter");
                // 是否需要过滤
                if (!isSupportFilter(orderAndFilter, filter)) {
                    column.put("filter", false);
                } else {

                    // 过滤模式过滤排序过滤项类型，与前端约定固定传值
                    // 字段为基础资料,型如：“基础资料”.“展示属性”
                    String type = null;
                    // 基础资料字段,type需为text
                    String[] displayProps = EntityTypeUtil.getBasedataDisplayProps(property);
                    // Basedata fields filter on their first display property, for example
                    // "customer" becomes "customer.name", with a text editor.
                    if (displayProps != null && displayProps.length > 0) {
                        // 过滤排序不支持由全名或长编码作为参照字段
                        if (isOrgProp(property) && ("fullname".equals(displayProps[0].toLowerCase())
                            || "longnumber".equals(displayProps[0].toLowerCase()))) {
                            column.put("filter", false);
                            column.put("sort", false);
                            // 跳过组织的过滤和排序
                            continue;
                        }
                        fieldName = fieldName + "." + displayProps[0];
                        type = "text";
                    }
                    
                    // Looked up by the possibly rewritten name, so a rewritten basedata path
                    // usually finds no control.
                    Control ctrl = view.getControl(fieldName);
                    // 如果是基础资料,获取BasedataPropEdit的RefBasedataProp作为字段
                    String basedataPropRefDisplayName = getBasedataPropRefDisplayName(ctrl);
                    if (StringUtils.isNotBlank(basedataPropRefDisplayName)) {
                        fieldName = basedataPropRefDisplayName;
                    }
                    // 获取所有过滤项
                    FilterField filterField = FilterField.create(view.getModel().getDataEntityType(), fieldName);

                    if (span.isRealtime()) {
                        span.addTag(SPAN_FIELDNAME, fieldName);
                        span.addLocaleTag(SPAN_COMPARETYPES,
                                filterField == null ? "null" : SerializationUtils.toJsonString(filterField.getCompareTypes()));
                    }

                    // 是否是下拉或是否有控件有下拉属性
                    if (ctrl instanceof BasedataPropEdit && filterField != null && (filterField.getFieldProp() instanceof ComboProp
                            || filterField.getFieldProp() instanceof BooleanProp)) {
                        type = "combo";
                    }

                    CompareType inCompareType = null;
                    if (filterField != null) {
                        // Organisation properties take the ORGIN compare type; all others take IN.
                        if (property instanceof OrgProp) {
                            inCompareType = filterField.getCompareType(CompareTypeEnum.ORGIN.getId());
                        } else {
                            inCompareType = filterField.getCompareType(CompareTypeEnum.IN.getId());
                        }
                    }

                    // 启用过滤并设置比较符
                    column.put("filter", true);
                    // Fills the column's compare operators and filter items from the filter field
                    // and the chosen editor type.
                    ListColumnCompareHelper.setColumnCompareOperators(filterField, column, new HashMap<>(0), null, type,
                            null, null, new ArrayList<>(), false);

                    // 当字段为基础资料、基础资料字段或引用了基础资料，需添加in
                    if (inCompareType != null && (StringUtils.isNotBlank(basedataPropRefDisplayName)
                        || property instanceof BasedataProp)) {
                        addInCompareTypeByBasedataProp(column, type, inCompareType);
                    }
                }
                // Sort follows the same rule as filter but with modes 0 and 2.
                if (!isSupportSort(orderAndFilter, sort)) {
                    column.put("sort", false);
                    continue;
                }
                column.put("sort", true);
            }
        }
    }

    /**
     * 获取动态字段
     *
     * @param view         表单视图
     * @param entryId      分录标识
     * @param columnMetas  列配置信息
     * @return List<Map<String, Object>> 动态字段集合
     */
    private static List<Map<String, Object>> getDynamicCreateColumns(IFormView view, String entryId,
            List<Map<String, Object>> columnMetas) {
        
        //先从pageCache读取
        String cacheKey = getPageCacheDynamicCreateColumn(view.getRootControl().getKey(), entryId);
        // The cache key combines the root control key and entryId. Once a result is cached it is
        // returned as is, without looking at columnMetas.
        String dynamiccolumnStr = view.getPageCache().get(cacheKey);
        if (StringUtils.isNotBlank(dynamiccolumnStr)) {
            return SerializationUtils.fromJsonString(dynamiccolumnStr, List.class);
        }

        Control control = view.getControl(entryId);
        List<Control> items = null;
        if (control instanceof EntryGrid) {
            items = ((EntryGrid)control).getItems();
            // This early empty result is not cached, so the next call computes again.
            if (CollectionUtils.isEmpty(columnMetas) || CollectionUtils.isEmpty(items)) {
                return new ArrayList<>(0);
            }
            Map<String, Map<String, Object>> columnMetaMap = getColumnMetaMap(columnMetas);
            // Shared through the recursion so a control met twice adds only one column.
            Set<Object> dynamicColumnSet = new HashSet<>(10);
            List<Map<String, Object>> dynamicColumnList = getDynamicCreateColumns(columnMetaMap, dynamicColumnSet, items);
            // Cached even when empty, so later calls skip the control walk.
            view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(dynamicColumnList));
            return dynamicColumnList;
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取动态字段
     *
     * @param columnMetaMap  列配置信息
     * @param dynamicColumnSet 缓存动态字段的id
     * @param items 分录的items集合
     * @return List<Map<String, Object>> 动态字段
     */
    private static List<Map<String, Object>> getDynamicCreateColumns(Map<String, Map<String, Object>> columnMetaMap,
            Set<Object> dynamicColumnSet, List<Control> items) {
        Map<String, Object> column = null;
        Map<String, Object> editor = null;
        List<Map<String, Object>> dynamicColumnMeta = new ArrayList<>(10);
        for (Control ctl : items) {
            // Invisible controls and controls already in the metadata are not dynamic columns.
            if (ctl.isInvisible() || columnMetaMap.get(ctl.getKey()) != null) {
                continue;
            }
            
            String key = ctl.getKey();
            // 排除缓存过滤掉的重复字段
            if (dynamicColumnSet.contains(key)) {
                continue;
            }
            if (ctl instanceof FieldEdit) {
                FieldEdit edit = (FieldEdit)ctl;
                // Flat fields are skipped; only controls with their own column are added.
                if (edit.isFlatField()) {
                    continue;
                }
                IDataEntityProperty fieldProp = edit.getProperty();
                //此处只添加属性是IFieldHandle类型的字段
                if (fieldProp instanceof IFieldHandle) {
                    editor = new HashMap<>(1);
                    editor.put("type", ((IFieldHandle)fieldProp).getFilterControlType());
                    column = new HashMap<>(5);
                    column.put("editor", editor);
                    column.put("dataIndex", key);
                    column.put("header", edit.getDisplayName());
                    column.put("l", ctl.getLockIntegerVal());
                    column.put("vi", ctl.getVisibleIntegerVal());
                    dynamicColumnMeta.add(column);
                    dynamicColumnSet.add(key);
                }
            } else if (ctl instanceof OperationColumn) {
                column = new HashMap<>(5);
                column.put("sort", false);
                column.put("filter", false);
                column.put("header", key);
                column.put("dataIndex", key);
                column.put("vi", ctl.getVisibleIntegerVal());
                column.put("l", ctl.getLockIntegerVal());
                dynamicColumnMeta.add(column);
                dynamicColumnSet.add(key);
            } else if (ctl instanceof Container) {
                //Container为空或包含平级字段时不需要做处理
                if (isHasFlatFieldInContainer((Container)ctl)) {
                    continue;
                }
                column = new HashMap<>(4);
                column.put("header", key);
                column.put("dataIndex", key);
                column.put("vi", ctl.getVisibleIntegerVal());
                column.put("l", ctl.getLockIntegerVal());
                dynamicColumnMeta.add(column);
                dynamicColumnSet.add(key);
                // Child columns nest under the container's column as "children", which
                // getColumnMetaMap flattens later.
                if (!CollectionUtils.isEmpty(((Container)ctl).getItems())) {
                    List<Map<String, Object>> dynamicCreateColumns = getDynamicCreateColumns(columnMetaMap, dynamicColumnSet, ((Container)ctl).getItems());
                    column.put(CHILDREN, dynamicCreateColumns);
                }
            }
        }
        return dynamicColumnMeta;
    }
    
    /**
     * The first argument receives the root control key from the caller, giving
     * "dynamiccreatecolumn.<root>.<entry>".
     */
    private static String getPageCacheDynamicCreateColumn(String formId, String entryId) {
        return String.format("dynamiccreatecolumn.%s.%s", formId, entryId);
    }
    
    /**
     * 如果Container为空或其下（含子容器）有平级字段返回true，反之返回false
     *
     * @param container 容器
     * @return 是否为空或包含平级字段
     */
    private static boolean isHasFlatFieldInContainer(Container container) {
        // An empty container counts as containing a flat field, and the same holds for any nested
        // empty container through the recursion.
        List<Control> items = container.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return true;
        }
        for (Control ctl : items) {
            if (ctl instanceof FieldEdit) {
                FieldEdit edit = (FieldEdit)ctl;
                if (edit.isFlatField()) {
                    return true;
                }

            } else if (ctl instanceof Container) {
                if (isHasFlatFieldInContainer((Container)ctl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the user's grid option "iscellsum" for this form and entry; a missing parameter or
     * property leaves cell sums on.
     */
    private static void setCellSum(IFormView view, String entryId) {
        String formId = view.getFormShowParameter().getFormId();
        // 个性化设置是否开启合计
        DynamicObject parameter = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(), formId,
            "bos_gridoptiontpl", UserParaType.GRID, entryId);
        boolean isCellSum = true;
        if (parameter != null && parameter.containsProperty("iscellsum")) {
            isCellSum = parameter.getBoolean("iscellsum");
        }
        Map<String, Object> configMeta = new HashMap<>(1);
        configMeta.put("isCellSum", isCellSum);
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // Sent as its own createGridColumns call with only "isCellSum". The deprecated path's
        // removal matches only maps with "columns", so this call survives there.
        proxy.invokeControlMethod(entryId, "createGridColumns", configMeta);

    }
    
    /**
     * Builds one delta map per row, recursing into children. Columns not found in metadata use
     * defaults: vi 63, "default" alignment, not frozen.
     */
    private static List<Map<String, Object>> getUpdateGridConfigurationList(List<GridConfigurationRow> gridConfigurationRows, Map<String, Map<String, Object>> colMetaMap, boolean isReset, boolean serverFilterModle) {

        if (CollectionUtils.isEmpty(gridConfigurationRows)) {
            return new ArrayList<>(0);
        }
        List<Map<String, Object>> updateGridConfigurationList = new ArrayList<>(gridConfigurationRows.size());
        for (GridConfigurationRow gridConfigurationRow : gridConfigurationRows) {
            String fieldKey = gridConfigurationRow.getFieldKey();
            Map<String, Object> updateColInfo = new HashMap<>(16);
            // Every delta carries its dataIndex, which the client uses to match the column.
            updateColInfo.put("dataIndex", fieldKey);
            // 初始值
            String textAlignMeta = "default";
            int visbleValMeta = 63;
            boolean freezeMeta = false;
            boolean freezerMeta = false;
            Map<String, Object> colMeta = colMetaMap.get(fieldKey);
            if (colMeta != null) {
                textAlignMeta = colMeta.get("text-align") instanceof String ? (String)colMeta.get("text-align") : "default";
                // "vi" is parsed from its string form, so both numbers and numeric strings from
                // JSON work.
                visbleValMeta = colMeta.get("vi") == null ? 63 : Integer.parseInt(colMeta.get("vi").toString());
                freezeMeta =colMeta.get("isFixed") == null ? false : Boolean.parseBoolean(colMeta.get("isFixed").toString());
                freezerMeta =colMeta.get("isFixedRight") == null ? false : Boolean.parseBoolean(colMeta.get("isFixedRight").toString());
            }

            // A reset restores metadata visibility and alignment. Freeze flags come from the row,
            // which already reflect the freeze list.
            if (isReset) {
                // 重置
                updateColInfo.put("vi", visbleValMeta);
                updateColInfo.put("text-align", textAlignMeta);
                updateColInfo.put("isFixed", gridConfigurationRow.isFreeze());
                updateColInfo.put("isFixedRight", gridConfigurationRow.isFreezer());
            } else {
                // Visible rows send no "vi", so the client keeps its current mask; only hiding is
                // sent.
                if (gridConfigurationRow.isHide()) {
                    updateColInfo.put("vi", 0);
                }
                String textAlign = gridConfigurationRow.getTextAlign();
                // Alignment is sent only when it differs from metadata.
                if (StringUtils.isNotBlank(textAlign) && !textAlignMeta.equals(textAlign)) {
                    updateColInfo.put("text-align", textAlign);
                }
                // 是否冻结
                boolean freeze = gridConfigurationRow.isFreeze();
                // 分录配置是否冻结 || 分录配置和run-time meta中的是否冻结不相同
                if (gridConfigurationRow.isFreeze() || !(freezeMeta == freeze)) {
                    updateColInfo.put("isFixed", freeze);
                }
                // 右侧冻结
                boolean freezer = gridConfigurationRow.isFreezer();
                // 分录配置是否右侧冻结 || 分录配置和run-time meta中的是否右侧冻结不相同
                if (gridConfigurationRow.isFreezer() || !(freezerMeta == freezer)) {
                    updateColInfo.put("isFixedRight", freezer);
                }
            }

            // 是否是服务端过滤模式,需要更新filter、sort、filterItems
            if (colMeta != null && serverFilterModle) {
                for (String prop : FILTERANDSORT_COLUMN_PROPS) {
                    if (colMeta.get(prop) != null) {
                        updateColInfo.put(prop, colMeta.get(prop));
                    }
                }
            }
            
            // 处理分组列（可展开列）
            // 普通字段类型可能配置了子列
            if (!CollectionUtils.isEmpty(gridConfigurationRow.getChildren()) && !isFlexfield(colMeta)) {
                // 非平级字段，递归计算
                List<Map<String, Object>> childrenUpdateList = getUpdateGridConfigurationList(
                    gridConfigurationRow.getChildren(), colMetaMap, isReset, serverFilterModle);
                // An empty child result adds no "children" key.
                if (!CollectionUtils.isEmpty(childrenUpdateList)) {
                    updateColInfo.put(CHILDREN, childrenUpdateList);
                }
            }

            updateGridConfigurationList.add(updateColInfo);
        }
        return updateGridConfigurationList;
    }

    /**
     * 通过列配置信息的动态字段信息，来更新上一轮存在的动态字段的筛选、排序项信息
     *
     * @param colMetaMap 列配置信息
     * @param dynamicColumnList 动态字段信息集合
     *
     * @return 上一轮已存在的动态字段筛选、排序信息
     */
    private static List<Map<String, Object>> getUpdateGridConfigurationByDynamicColumnList(
        Map<String, Map<String, Object>> colMetaMap, List<Map<String, Object>> dynamicColumnList) {

        // The caller passes only a non-empty list and the map it built.
        if (colMetaMap == null || CollectionUtils.isEmpty(dynamicColumnList)) {
            return null;
        }
        List<Map<String, Object>> updateGridConfigurationList = new ArrayList<>(dynamicColumnList.size());
        for (Map<String, Object> columnMap : dynamicColumnList) {
            // A missing dataIndex becomes "", which matches no metadata column, so the delta holds
            // only the key.
            String fieldKey = columnMap.get("dataIndex") == null ? "" : (String)columnMap.get("dataIndex");
            Map<String, Object> updateColInfo = new HashMap<>(16);
            updateColInfo.put("dataIndex", fieldKey);
            Map<String, Object> colMeta = colMetaMap.get(fieldKey);

            if (colMeta != null) {
                for (String prop : FILTERANDSORT_COLUMN_PROPS) {
                    if (colMeta.get(prop) != null) {
                        updateColInfo.put(prop, colMeta.get(prop));
                    }
                }
            }
            List<Map<String, Object>> childrenDynamicColumnList =
                columnMap.get(CHILDREN) == null ? null : (List<Map<String, Object>>)columnMap.get(CHILDREN);
            // Nested dynamic columns get their own nested deltas, mirroring the container
            // structure.
            if (childrenDynamicColumnList != null) {
                // 树形的子树
                List<Map<String, Object>> childrenUpdateList =
                    getUpdateGridConfigurationByDynamicColumnList(colMetaMap, childrenDynamicColumnList);
                if (!CollectionUtils.isEmpty(childrenUpdateList)) {
                    updateColInfo.put(CHILDREN, childrenUpdateList);
                }
            }
            updateGridConfigurationList.add(updateColInfo);
        }
        return updateGridConfigurationList;
    }

    /**
     * Flattens the column tree into one map keyed by dataIndex; a later column with the same key
     * overwrites an earlier one, children included.
     */
    private static Map<String, Map<String, Object>> getColumnMetaMap(List<Map<String, Object>> columnMetas) {
        Map<String, Map<String, Object>> columnMetaMap = new HashMap<>(columnMetas.size());
        for (Map<String, Object> column : columnMetas) {
            String fieldName = (String)column.get("dataIndex");
            columnMetaMap.put(fieldName, column);
            ArrayList children = column.get(CHILDREN) == null ? null : (ArrayList)column.get(CHILDREN);
            if (!CollectionUtils.isEmpty(children)) {
                columnMetaMap.putAll(getColumnMetaMap(children));
            }
        }

        return columnMetaMap;
    }

    @SuppressWarnings("unchecked")
    private static boolean isEqUpdateGridColumnMetaData(Map<String, Object> configMetaMap,
        Map<String, Object> lastConfigMetaMap) {
        // Two calls count as equal only when both carry a "columns" list of the same length.
        if (configMetaMap == null || lastConfigMetaMap == null) {
            return false;
        }
        if (!(configMetaMap.get("columns") instanceof List) || !(lastConfigMetaMap.get("columns") instanceof List)) {
            return false;
        }
        List<Map<String, Object>> updateGridConfigurationList =
            (List<Map<String, Object>>)configMetaMap.get("columns");
        List<Map<String, Object>> lastUpdateGridConfigurationList =
            (List<Map<String, Object>>)lastConfigMetaMap.get("columns");
        if (updateGridConfigurationList.size() != lastUpdateGridConfigurationList.size()) {
            return false;
        }
        // 逐列比较
        if (!isEqUpdateGridColumnMetaData(updateGridConfigurationList, lastUpdateGridConfigurationList)) {
            return false;
        }
        return true;
    }
    
    @SuppressWarnings("unchecked")
    private static boolean isEqUpdateGridColumnMetaData(List<Map<String, Object>> updateGridConfigurationList,
        List<Map<String, Object>> lastUpdateGridConfigurationList) {
        // Compared by position. Maps must have equal size; filter/sort keys are ignored; a null
        // value on either side means unequal; values must share a class.
        if (updateGridConfigurationList.size() != lastUpdateGridConfigurationList.size()) {
            return false;
        }
        for (int i = 0; i < updateGridConfigurationList.size(); i++) {
            Map<String, Object> gridConfigurationMap = updateGridConfigurationList.get(i);
            Map<String, Object> lastGridConfigurationMap = lastUpdateGridConfigurationList.get(i);
            if (gridConfigurationMap.size() != lastGridConfigurationMap.size()) {
                return false;
            }
            for (Map.Entry<String, Object> map : gridConfigurationMap.entrySet()) {
                String key = map.getKey();
                if (FILTERANDSORT_COLUMN_PROPS.contains(key)) {
                    continue;
                }
                Object value = map.getValue();
                Object lastValue = lastGridConfigurationMap.get(key);
                if (value == null || lastValue == null) {
                    return false;
                }
                // Requiring the same class makes Integer 0 and String "0" unequal even though
                // their strings match.
                String className = value.getClass().getName();
                if (!className.equals(lastValue.getClass().getName())) {
                    return false;
                }
                // Scalars compare by string form; lists recurse; values of other types are not
                // compared.
                if (value instanceof String || value instanceof Integer || value instanceof Boolean) {
                    if (!StringUtils.equals(String.valueOf(value), String.valueOf(lastValue))) {
                        return false;
                    }
                } else if (value instanceof List) {
                    List<Map<String, Object>> childrenUpdateList =
                        (List<Map<String, Object>>)value;
                    List<Map<String, Object>> lastChildrenUpdateList =
                        (List<Map<String, Object>>)lastValue;
                    if (!isEqUpdateGridColumnMetaData(childrenUpdateList, lastChildrenUpdateList)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Returns deltas for the row key and sequence columns, in that order, holding only dataIndex
     * so the client leaves them unchanged.
     */
    private static List<Map<String, Object>> getSysColumnList(Map<String, Map<String, Object>> colMetaMap) {
        List<Map<String, Object>> sysList = new ArrayList<>(2);
        // 序列号列、行选择列
        if (colMetaMap.get("rk") != null) {
            Map<String, Object> updateColInfo = new HashMap<>(1);
            updateColInfo.put("dataIndex", "rk");
            sysList.add(updateColInfo);
        }
        if (colMetaMap.get("seq") != null) {
            Map<String, Object> updateColInfo = new HashMap<>(1);
            updateColInfo.put("dataIndex", "seq");
            sysList.add(updateColInfo);
        }
        return sysList;
    }
    
    /**
     * True only for a map editor whose type is "flexfield".
     */
    private static boolean isFlexfield(Map<String, Object> colMeta) {
        if (colMeta != null && colMeta.get("editor") instanceof Map) {
            Map editorMap = (Map)colMeta.get("editor");
            String type = editorMap.get("type") == null ? "" : (String)editorMap.get("type");
            if ("flexfield".equals(type)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * User rows whose field is still in metadata keep their order and settings. User rows for
     * removed fields are dropped. Metadata rows missing from the user list are appended in HashMap
     * iteration order, not metadata order.
     */
    private static List<GridConfigurationRow> combineGridConfigurationRow(List<GridConfigurationRow> userRows,
        List<GridConfigurationRow> entityRows) {
        Map<String, GridConfigurationRow> entityRowsMap = new HashMap<>(entityRows.size());
        for (GridConfigurationRow entityRow : entityRows) {
            entityRowsMap.put(entityRow.getFieldKey(), entityRow);
        }
        List<GridConfigurationRow> newRows = new ArrayList<>(userRows.size());
        GridConfigurationRow userRow;
        GridConfigurationRow entityRow;
        List<GridConfigurationRow> userRowChildren;
        List<GridConfigurationRow> entityRowChildren;
        // 交集配置添加进newRows
        for (Iterator<GridConfigurationRow> userRowIt = userRows.iterator(); userRowIt.hasNext();) {
            userRow = userRowIt.next();
            entityRow = entityRowsMap.get(userRow.getFieldKey());
            if (entityRow != null) {
                // The user's row object is kept; the matching metadata row is only used to merge
                // children.
                newRows.add(userRow);
                entityRowsMap.remove(userRow.getFieldKey());
                userRowChildren = userRow.getChildren();
                entityRowChildren = entityRow.getChildren();
                // Children are merged by the same rules when either side has any.
                if (!CollectionUtils.isEmpty(userRowChildren) || !CollectionUtils.isEmpty(entityRowChildren)) {
                    userRow.setChildren(combineGridConfigurationRow(userRowChildren, entityRowChildren));
                }
            }
        }
        // 差集（新增配置）添加进newRows
        newRows.addAll(entityRowsMap.values());
        return newRows;
    }

    /**
     * 判断列是否支持过滤
     *
     * @param orderAndFilter 过滤/排序模式
     * @param filter 列原有的过滤设置
     * @return 是否支持过滤
     */
    private static boolean isSupportFilter(Object orderAndFilter, Object filter) {
        // 配置了过滤/排序模式时按模式判断
        if (orderAndFilter instanceof Integer) {
            // A configured mode decides alone: only 0 or 3 allow filtering. Example: mode 2 gives
            // false.
            int temp = (Integer)orderAndFilter;
            // 仅0、3支持过滤
            if (temp != 0 && temp != 3) {
                return false;
            }
        }
        // 未配置模式时，根据列原有的值过滤
        else if (filter != null && !(filter instanceof Boolean && (Boolean)filter)) {
            return false;
        }
        return true;
    }
    
    /**
     * 判断列是否支持排序
     *
     * @param orderAndFilter 过滤/排序模式
     * @param sort 列原有的排序设置
     * @return 是否支持排序
     */
    private static boolean isSupportSort(Object orderAndFilter, Object sort) {
        // 配置了过滤/排序模式时按模式判断
        if (orderAndFilter instanceof Integer) {
            // A configured mode decides alone: only 0 or 2 allow sorting, so mode 3 gives false.
            int temp = (Integer)orderAndFilter;
            // 仅0、2支持排序
            if (temp != 0 && temp != 2) {
                return false;
            }
        }
        // 未配置模式时，根据列原有的值排序
        else if (sort != null && !(sort instanceof Boolean && (Boolean)sort)) {
            return false;
        }
        return true;
    }
    
    /**
     * 基础资料,在列的filterItems中新增一条in比较类型
     *
     * @param column 每列的配置信息
     * @param type 确定筛选项需要的编辑器类型，如"text"、"combo"、"date"、"datetime"、"month"。
     * @param compareType 获取in的compareType
     */
    private static void addInCompareTypeByBasedataProp(Map<String, Object> column, String type, CompareType compareType) {
        // Without a given editor type, the column editor's type is used.
        if (column.get("editor") instanceof Map) {
            Map<String, Object> editor = (HashMap<String, Object>)column.get("editor");
            if (editor.get("type") != null && type == null) {
                type = editor.get("type").toString();
            }
        }
        // Only text editors with a non-empty filter item list get the extra in-type operator.
        if ("text".equals(type) && column.get("filterItems") instanceof List) {
            List<ListColumnCompareType> listColumnCompareTypes = (ArrayList<ListColumnCompareType>)column.get("filterItems");
            if (!CollectionUtils.isEmpty(listColumnCompareTypes)) {
                ListColumnCompareType listColumnCompareType = new ListColumnCompareType(compareType.getId(), compareType.getName(), compareType.getValue(), compareType.getInputCtlType(),
                        false);
                // 已有至少4项时插入到第5项位置，否则追加到末尾
                if (listColumnCompareTypes.size() >= 4) {
                    // Example: with six items the new one becomes the fifth and the old fifth and
                    // sixth shift down; with three it becomes the fourth.
                    listColumnCompareTypes.add(4, listColumnCompareType);
                } else {
                    listColumnCompareTypes.add(listColumnCompareType);
                }
            }
        }
    }
    
    /**
     * 获取基础资料 BasedataPropEdit的RefBasedataProp
     * 
     * @param ctrl 控件
     * @return 引用的基础资料显示属性全名，无法获取时返回null
     */
    @SdkInternal
    public static String getBasedataPropRefDisplayName(Control ctrl) {
        // Returns "<refBasedataProp>.<displayProp>" for reference controls, or null for other
        // controls or when no display property name can be found.
        String basedataPropRefDisplayName = null;
        if (ctrl instanceof BasedataPropEdit) {
            // 如果设置RefBasedataProp就直接获取,否则判断是否能通过BasedataProp获取
            BasedataPropEdit basedataPropEdit = (BasedataPropEdit)ctrl;
            // Without an explicit reference display property, the name comes from the referenced
            // basedata type.
            if (basedataPropEdit.getRefDisplayProp() == null) {
                if (basedataPropEdit.getProperty() instanceof BasedataProp) {
                    BasedataProp baseProp = (BasedataProp)basedataPropEdit.getProperty();
                    if (baseProp.getComplexType() instanceof BasedataEntityType) {
                        BasedataEntityType dt = (BasedataEntityType)baseProp.getComplexType();
                        String displayPropertyName = getBasedataDisplayPropertyName(dt, baseProp.getDisplayProp());
                        if (StringUtils.isNotBlank(displayPropertyName)) {
                            basedataPropRefDisplayName =
                                basedataPropEdit.getRefBasedataProp() + "." + displayPropertyName;
                        }
                    }
                }
            } else {
                // An explicit reference display property is used as is.
                basedataPropRefDisplayName = basedataPropEdit.getRefBasedataProp() + "."
                    + basedataPropEdit.getRefDisplayProp();
            }
        }
        return basedataPropRefDisplayName;
    }
    
    /**
     * A display property existing on the type wins. Otherwise the name property is used, or the
     * number property when there is no name property. "number" in any case forces the number
     * property when it is set.
     */
    private static String getBasedataDisplayPropertyName(BasedataEntityType dt, String displayProp) {
        IDataEntityProperty prop = dt.findProperty(displayProp);
        if (prop != null) {
            return prop.getName();
        }
        String nameKey = dt.getNameProperty();
        String numberKey = dt.getNumberProperty();
        String key = nameKey == null ? numberKey : nameKey;
        if ("number".equalsIgnoreCase(displayProp) && StringUtils.isNotBlank(numberKey)) {
            key = numberKey;
        }
        return key;
    }
    
    /**
     * True for organisation properties, or complex properties whose basedata type is named
     * "bos_org" or has BOS_ORG in its inherit path.
     */
    private static boolean isOrgProp(IDataEntityProperty property) {
        if (property instanceof OrgProp) {
            return true;
        }
        if (property instanceof DynamicComplexProperty) {
            DynamicObjectType dynamicComplexPropertyType =
                ((DynamicComplexProperty)property).getDynamicComplexPropertyType();
            if (dynamicComplexPropertyType instanceof BasedataEntityType) {
                BasedataEntityType dt = (BasedataEntityType)dynamicComplexPropertyType;
                if (isExtBosOrg(dt.getInheritPath(), dt.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Compared as a substring against a basedata type's inherit path.
     */
    private static final String BOS_ORG = "73f9bf0200001dac";
    
    /**
     * Matches the type by its exact name, or by the inherit path containing BOS_ORG.
     */
    private static boolean isExtBosOrg(String inheritPath, String name) {
        if (StringUtils.equals("bos_org", name) || StringUtils.contains(inheritPath, BOS_ORG)) {
            return true;
        }
        return false;
    }

}
