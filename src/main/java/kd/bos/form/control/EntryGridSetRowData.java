/*
 * Writes rows of pasted or entered values into an entry grid's data model, keyed by row index.
 * setRowData checks the settings and the row cap, then groups the input by column and creates
 * missing rows when that is allowed. It then fires the listeners, which may supply per-column
 * QFilters, and wraps each value in a RowDataObject before setRowDataHandler writes column by
 * column. Basedata, multi-basedata and bill-reference columns are resolved first:
 * loadRowDataByName swaps a unique name for its number, and loadRowDataByNumber blanks any number
 * not found under the column's filters. Every write passes a BeforeFieldPostBack event that
 * plugins can cancel. Settings come from EntryGridSetRowDataConfig when the grid has one,
 * otherwise from page-cache keys.
 */
package kd.bos.form.control;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.filter.helper.RefBillDataSearchHelper;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.RefBillEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;

/**
 * 按行批量赋值
 */
public class EntryGridSetRowData {

    private static final Log log = LogFactory.getLog(EntryGridSetRowData.class);

    /**
     * Span type name shared by every trace span this class opens.
     */
    private static final String SPAN_TYPE_NAME = "EntryGridSetRowData";

    private static final String SPAN_METHOD_NAME = "EntryGridSetRowDataListener";

    /**
     * Regex for splitting multi-basedata text into separate entries: comma, ASCII semicolon or
     * full-width semicolon, so "A01,A02；A03" gives three entries.
     */
    private static final String MUL_SPLIT_KEY = ",|;|；";

    /**
     * Resource system type passed to ResManager for the tip shown when the row cap is exceeded.
     */
    private static final String SYSTEM_TYPE = "bos-form-metadata";

    /**
     * Taken from the grid once at construction; each listener is called once per setRowData call,
     * in list order.
     */
    private final List<EntryGridSetRowDataListener> setRowDataListeners;

    private final EntryGrid entryGrid;

    /**
     * Fallback row cap, used when the config or page cache gives no positive number.
     */
    private static final Integer MAX_ROW_SIZE = 1000;

    /**
     * setRowDataConfig 从 entryGrid.getSetRowDataConfig() 获取
     */
    private final EntryGridSetRowDataConfig setRowDataConfig;

    /**
     * The config may be null; each *Config method below then reads its own page-cache key on every
     * call.
     */
    public EntryGridSetRowData(EntryGrid entryGrid) {
        this.entryGrid = entryGrid;
        this.setRowDataListeners = entryGrid.getSetRowDataListeners();
        this.setRowDataConfig = entryGrid.getSetRowDataConfig();
    }

    /**
     * Name matching stays on when there is no config object.
     */
    private boolean supportNameConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isSupportName();
        }
        return true;
    }

    /**
     * Without a config, only the exact page-cache string "true" disables batch setting; a missing
     * or other value leaves it enabled.
     */
    private boolean disabledConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isDisabled();
        }
        return "true".equals(entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberDisable"));
    }

    /**
     * Without a config, the cache key has the opposite sense: adding rows is blocked only when the
     * AutoAddRow key holds exactly "false".
     */
    private boolean addRowDisabledConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isAddRowDisabled();
        }
        return "false".equals(entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberAutoAddRow"));
    }

    private boolean updateViewConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isUpdateView();
        }
        return "true".equals(entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberUpdateView"));
    }

    /**
     * A missing or non-numeric cache value makes parseInt throw; the exception is swallowed and 0
     * remains. Any value of 0 or below then becomes 1000, so "500" gives 500 while "abc", "0" or
     * "-3" all give 1000.
     */
    private int getMaxRowSize() {
        int maxRowSize = 0;
        if (setRowDataConfig != null) {
            maxRowSize = setRowDataConfig.getMaxRowSize();
        } else {
            try {
                maxRowSize = Integer.parseInt(entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberMaxRowSize"));
            } catch (Exception e) {
                // ignore
            }
        }
        if (maxRowSize <= 0) {
            maxRowSize = MAX_ROW_SIZE;
        }
        return maxRowSize;
    }

    /**
     * Builds one event for the entry's item type and the grouped raw column values, then hands it
     * to each listener inside its own trace span. An exception from a listener is not caught here
     * and leaves setRowData through its finally block. The returned event carries the per-column
     * QFilters the listeners set, and those filters are later merged with the built-in ones.
     */
    private EntryGridSetRowDataEvent triggerBeforeSetRowDataEvent(Map<String, List<Tuple<Integer, Object>>> columnMap) {
        IDataModel model = entryGrid.getModel();
        IDataEntityType entryType = ((ICollectionProperty) model.getProperty(entryGrid.getEntryKey())).getItemType();
        EntryGridSetRowDataEvent setRowDataEvent = new EntryGridSetRowDataEvent(this, entryType, columnMap);
        for (EntryGridSetRowDataListener listener : setRowDataListeners) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, SPAN_METHOD_NAME)) {
                listener.entryGridSetRowData(setRowDataEvent);
            }
        }
        return setRowDataEvent;
    }

    /**
     * 组装字段赋值用的过滤条件
     *
     * @return 过滤条件
     */
    private List<QFilter> buildRowDataFilter(IDataEntityType dataEntityType, IDataEntityProperty prop) {
        IDataModel model = entryGrid.getModel();
        IFormView formView = entryGrid.getView();

        List<QFilter> qFilterList = new ArrayList<>();
        if ((prop instanceof BasedataProp) || (prop instanceof MulBasedataProp)) {
            List<QFilter> fieldFilters = FilterUtil.buildBaseDataF7QFilters((IBasedataField) prop,
                    model, formView.getFormShowParameter().getAppId(), dataEntityType.getName(),
                    new ArrayList<>(), "47150e89000000ac", true);
            qFilterList.addAll(fieldFilters);
        } else if (prop instanceof RefBillProp) {
            List<QFilter> fieldFilters = FilterUtil.buildRefBillF7QFilters((IRefBillField) prop,
                    model, formView.getFormShowParameter().getAppId(), dataEntityType.getName(),
                    new ArrayList<>(), "47150e89000000ac", true);
            qFilterList.addAll(fieldFilters);

        }

        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        //添加数据权限过滤
        QFilter qfilter = permissionService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), null, model.getDataEntityType().getName(), prop.getName());
        if (qfilter != null) {
            qFilterList.add(qfilter);
        }

        // 内建参数过滤
        Control edit = formView.getControl(prop.getName());
        if (edit instanceof BasedataEdit) {
            BasedataEdit basedataEdit = (BasedataEdit) edit;
            ListShowParameter listShowParameter = basedataEdit.getListShowParameter("setItemByNumber");
            if (listShowParameter != null
                    && listShowParameter.getListFilterParameter() != null) {
                List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                if (qFilters != null && !qFilters.isEmpty()) {
                    qFilterList.addAll(qFilters);
                }
            }
        } else if (edit instanceof RefBillEdit) {
            RefBillEdit refBillEdit = (RefBillEdit) edit;
            ListShowParameter listShowParameter = refBillEdit.getListShowParameter("setItemByNumber");
            if (listShowParameter != null
                    && listShowParameter.getListFilterParameter() != null) {
                List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                if (qFilters != null && !qFilters.isEmpty()) {
                    qFilterList.addAll(qFilters);
                }
            }
        }

        return qFilterList;
    }

    /**
     * Each map in rowData must hold an Integer under "rk", the zero-based target row, and a map
     * under "data" from field key to raw value. A missing "rk" fails on unboxing.
     */
    public void setRowData(List<Map<String, Object>> rowData) {
        // The trace span is written before any check, so rejected and empty calls are traced too.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, SPAN_METHOD_NAME)) {
            span.addTag("entryKey", entryGrid.getEntryKey());
            span.addTag("disabled", disabledConfig() ? "true" : "false");
            span.addTag("addRowDisabled", addRowDisabledConfig() ? "true" : "false");
            span.addTag("maxRowSize", MAX_ROW_SIZE.toString());
            span.addTag("inputRowSize", (rowData != null ? rowData.size() : 0) + "");
            try {
                span.addTag("rowData", rowData != null ? JSONUtils.toString(rowData) : "null");
            } catch (IOException e) {
                log.error("setRowData input rowData format error:%s", e.getMessage());
            }
        }

        // A disabled setting or empty input returns without touching the model.
        if (disabledConfig() || CollectionUtils.isEmpty(rowData)) {
            return;
        }

        // The whole batch is rejected rather than cut down: with the default cap, 1200 input rows
        // show the tip and nothing is written.
        if (rowData.size() > getMaxRowSize()) {
            String msg = String.format(ResManager.loadKDString("单次操作不允许超过%s行，请减少行数再试。", "EntryGridSetRowData_0", SYSTEM_TYPE, new Object[0]),
                    getMaxRowSize());
            entryGrid.getView().showTipNotification(msg);
            return;
        }

        boolean addRowDisabled = addRowDisabledConfig();
        //单据体行数
        int entryRowCount = entryGrid.getRowCount();
        // Rows may reach past the current end by at most the cap. With 10 rows and a cap of 1000,
        // rk 0 to 1009 are kept, while rk 1010 and any negative rk are skipped.
        int rowIndexLimit = entryRowCount + getMaxRowSize();
        int maxRowCount = 0;
        // <字段, 批量数据>
        final Map<String, List<Tuple<Integer, Object>>> columnMap = new LinkedHashMap<>(16);
        String key;
        Object value;
        Map<String, Object> columnData;
        for (Map<String, Object> rowMap : rowData) {
            int rk = (Integer) rowMap.get("rk");
            if (rk < 0 || rk >= rowIndexLimit) {
                continue;
            }
            // maxRowCount tracks the highest accepted rk plus one, so it holds the row count
            // needed after the update.
            maxRowCount = Math.max(rk + 1, maxRowCount);
            // When adding rows is blocked, a value aimed past the last row is dropped and the
            // count is clamped. With 5 rows, rk 7 raises maxRowCount to 8, it is reset to 5, and
            // its data is skipped, so no rows get created later.
            if (addRowDisabled && maxRowCount > entryRowCount) {
                maxRowCount = entryRowCount;
            } else {
                columnData = (Map<String, Object>) rowMap.get("data");
                for (Map.Entry<String, Object> columnEntry : columnData.entrySet()) {
                    key = columnEntry.getKey();
                    value = columnEntry.getValue();
                    // LinkedHashMap keeps columns in first-seen order. Each column list keeps
                    // input order, so a repeated rk produces two tuples and the later one is
                    // written last.
                    if (!columnMap.containsKey(key)) {
                        columnMap.put(key, new ArrayList<>(rowData.size()));
                    }
                    columnMap.get(key).add(new Tuple<>(rk, value));
                }
            }
        }

        boolean updateView = updateViewConfig();
        // When view updating is on, the writes run between beginInit and endInit. The finally
        // block ends the init and refreshes the entry even if a step throws.
        if (updateView) {
            entryGrid.getModel().beginInit();
        }

        try {
            // Missing rows are created in one batch, unless the entry is in filter-and-sort mode.
            // Example: 5 rows and a highest rk of 7 give 3 new rows.
            if (maxRowCount > entryRowCount && !entryGrid.getModel().isFilterAndSortModel(entryGrid.getEntryKey())) {
                entryGrid.getModel().batchCreateNewEntryRow(entryGrid.getEntryKey(), maxRowCount - entryRowCount);
            }

            // Listeners see the grouped raw values before any conversion or name/number lookup.
            EntryGridSetRowDataEvent setRowDataEvent = triggerBeforeSetRowDataEvent(columnMap);

            Map<String, List<QFilter>> columnQFilter = setRowDataEvent.getQFilters();

            // Conversion must come before the handler, which works on RowDataObject lists and
            // rewrites their number fields.
            Map<String, List<RowDataObject>> newColumnMap = createRowDataObject(columnMap);

            setRowDataHandler(newColumnMap, columnQFilter);
        } finally {
            if (updateView) {
                entryGrid.getModel().endInit();
                entryGrid.getView().updateView(entryGrid.getEntryKey());
            }
        }
    }

    /**
     * Turns each (row, value) tuple into RowDataObjects, keyed by the same column order.
     * Reference-type values become strings, with null becoming "". A multi-basedata value is split
     * into one object per entry, each with its position as index: "A01;A02" on row 3 gives
     * (3,"A01",0) and (3,"A02",1). A null Boolean becomes false. Any other value, including those
     * of columns that are not fields of the entry, is kept as it is.
     */
    private Map<String, List<RowDataObject>> createRowDataObject(Map<String, List<Tuple<Integer, Object>>> columnMap) {
        Map<String, List<RowDataObject>> newColumnMap = new LinkedHashMap<>(columnMap.size());
        IDataModel model = entryGrid.getModel();
        IDataEntityType entryType = ((ICollectionProperty) model.getProperty(entryGrid.getEntryKey())).getItemType();
        for (Map.Entry<String, List<Tuple<Integer, Object>>> item : columnMap.entrySet()) {
            String key = item.getKey();
            //模型字段
            IDataEntityProperty prop = (IDataEntityProperty) entryType.getProperties().get(key);
            List<Tuple<Integer, Object>> valueList = item.getValue();
            List<RowDataObject> newValueList = new ArrayList<>(valueList.size());
            for (Tuple<Integer, Object> tuple : valueList) {
                if (prop instanceof ItemClassTypeProp
                        || prop instanceof BasedataProp
                        || prop instanceof RefBillProp
                        || prop instanceof MulBasedataProp) {
                    String value = tuple.item2 == null ? "" : tuple.item2.toString();
                    if (prop instanceof MulBasedataProp) {
                        String[] itemList = value.split(MUL_SPLIT_KEY);
                        for (int i = 0; i < itemList.length; i++) {
                            String str = itemList[i];
                            newValueList.add(new RowDataObject(tuple.item1, str, i));
                        }
                    } else {
                        newValueList.add(new RowDataObject(tuple.item1, value, 0));
                    }
                } else {
                    //Boolean类型空值按false处理
                    if (prop instanceof BooleanProp) {
                        if (tuple.item2 == null) {
                            newValueList.add(new RowDataObject(tuple.item1, false, 0));
                        } else {
                            newValueList.add(new RowDataObject(tuple.item1, tuple.item2, 0));
                        }
                    } else {
                        newValueList.add(new RowDataObject(tuple.item1, tuple.item2, 0));
                    }
                }
            }
            newColumnMap.put(key, newValueList);
        }
        return newColumnMap;
    }

    /**
     * Returns null when the column key is not a property of the entry's item type, and the handler
     * skips such columns.
     */
    private IDataEntityProperty getProperty(String columnName) {
        IDataModel model = entryGrid.getModel();
        IDataEntityType entryType = ((ICollectionProperty) model.getProperty(entryGrid.getEntryKey())).getItemType();
        DataEntityPropertyCollection properties = entryType.getProperties();
        return (IDataEntityProperty) properties.get(columnName);
    }

    /**
     * Processes one column at a time. Flex and item-class columns are skipped. Reference columns
     * first run their handler, which rewrites each RowDataObject's number in place; then every
     * column is reduced to (row, value) tuples and written row by row.
     */
    private void setRowDataHandler(Map<String, List<RowDataObject>> columnMap, Map<String, List<QFilter>> columnQFilter) {

        String columnName;
        Object value;
        IDataEntityProperty prop;
        IDataModel model = entryGrid.getModel();
        boolean isSimpleValue;
        for (Map.Entry<String, List<RowDataObject>> columnEntry : columnMap.entrySet()) {
            // Reset for each column; only the three reference branches clear it, and that routes
            // their values through setItemValueByNumber instead of setValue.
            isSimpleValue = true;
            columnName = columnEntry.getKey();
            prop = getProperty(columnName);
            if (prop == null) {
                continue;
            }

            List<RowDataObject> rkValues = columnMap.get(prop.getName());
            if (prop instanceof FlexProp || prop instanceof ItemClassProp || prop instanceof ItemClassTypeProp) {
                continue;
            } else if (prop instanceof BasedataProp) {
                isSimpleValue = false;
                baseDataPropHandler(prop, rkValues, columnQFilter);
            } else if (prop instanceof MulBasedataProp) {
                isSimpleValue = false;
                multiBaseDataPropHandler(prop, rkValues, columnQFilter);
            } else if (prop instanceof RefBillProp) {
                isSimpleValue = false;
                refBillPropHandler(prop, rkValues, columnQFilter);
            }

            List<Tuple<Integer, Object>> tupleList = new ArrayList<>(rkValues.size());
            // Sorting by split position groups the first entries of all rows, then the second, and
            // so on, so each row's list is rebuilt in its original order. Example: row 3 has A01
            // (0) and A02 (1), row 4 has B01 (0); sorting gives A01, B01, A02, so row 3 becomes
            // "A01;A02" and row 4 "B01".
            if (prop instanceof MulBasedataProp) {
                Map<Integer, List<Object>> valueMap = new HashMap<>();
                //防止多值基础资料值顺序不一致
                rkValues.sort(Comparator.comparingInt(x -> x.index));
                for (RowDataObject rowDataObject : rkValues) {
                    if (valueMap.containsKey(rowDataObject.getRowNumber())) {
                        valueMap.get(rowDataObject.getRowNumber()).add(rowDataObject.getNumber());
                    } else {
                        List<Object> objects = new ArrayList<Object>(5);
                        objects.add(rowDataObject.getNumber());
                        valueMap.put(rowDataObject.getRowNumber(), objects);
                    }
                }
                for (Map.Entry<Integer, List<Object>> entry : valueMap.entrySet()) {
                    tupleList.add(new Tuple<>(entry.getKey(), StringUtils.join(entry.getValue().toArray(), ";")));
                }
            } else {
                // For single-valued columns the possibly rewritten number is used, which for
                // simple fields is still the raw value.
                rkValues.forEach(x -> tupleList.add(new Tuple<>(x.getRowNumber(), x.getNumber())));
            }

            Integer rowIndex;
            for (Tuple<Integer, Object> tuple : tupleList) {
                rowIndex = tuple.item1;
                value = tuple.item2;
                if (isSimpleValue) {
                    // Time values are converted to seconds before the event, so plugins see the
                    // converted value.
                    if (prop instanceof TimeProp) {
                        value = TimeProp.timeToSecond(value, prop.getName());
                    }
                    BeforeFieldPostBackEvent e = triggerBeforeFieldPost(prop, model, value, rowIndex);
                    // A plugin that cancels the event leaves only this row's cell unchanged; the
                    // loop goes on with the next row.
                    if (!e.isCancel()) {
                        model.setValue(prop.getName(), value, rowIndex);
                    }
                    continue;
                }

                // Reference values reach plugins and the model as strings; a number blanked during
                // resolution is passed as "".
                BeforeFieldPostBackEvent e = triggerBeforeFieldPost(prop, model, value.toString(), rowIndex);
                if (!e.isCancel()){
                    // Each row gets its own copy of the column's merged listener and built-in
                    // filters. The number query's IN filter was added only to the handler's
                    // separate copy, so it is not in this list.
                    List<QFilter> qFilters = new ArrayList<>(columnQFilter.get(prop.getName()));
                    model.setItemValueByNumber(prop.getName(), value.toString(), rowIndex, qFilters);
                }
            }
        }

    }

    /**
     * Builds the post-back event for the field's edit control. For a field inside a sub-entry,
     * parentRowIndex is the current row of the parent entry; otherwise it is -1. The key is set to
     * the field name before the plugin proxy fires it, and the caller reads isCancel afterwards.
     */
    private BeforeFieldPostBackEvent triggerBeforeFieldPost(IDataEntityProperty prop, IDataModel model, Object value, int rowIndex) {
        FieldEdit edit = (FieldEdit) entryGrid.getView().getControl(prop.getName());
        int parentRowIndex = -1;
        if (prop.getParent() instanceof SubEntryType) {
            parentRowIndex = model.getEntryCurrentRowIndex(prop.getParent().getParent().getName());
        }
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(edit, value, rowIndex, parentRowIndex);
        //设置事件，值传递
        e.setKey(prop.getName());
        //触发事件，通知插件
        ((FormViewPluginProxy) entryGrid.getView().getService(FormViewPluginProxy.class)).fireBeforeFieldPostBack(e);
        return e;
    }

    /**
     * 基础资料字段批量赋值
     */
    private void baseDataPropHandler(IDataEntityProperty prop, List<RowDataObject> rkValues, Map<String, List<QFilter>> columnQFilter) {
        // A basedata field without a resolvable entity type is left unresolved and returns at
        // once.
        BasedataEntityType dataEntityType = (BasedataEntityType) ((BasedataProp) prop).getDynamicComplexPropertyType();
        if (dataEntityType == null) {
            return;
        }
        // The built filters are appended to the listener's list for this column, creating it when
        // missing, so the per-row writes later use both. The number query works on a copy, so its
        // extra IN filter stays out of the shared list.
        columnQFilter.computeIfAbsent(prop.getName(), k -> new ArrayList<>());
        columnQFilter.get(prop.getName()).addAll(buildRowDataFilter(dataEntityType, prop));

        List<QFilter> qFilterList = new ArrayList<>(columnQFilter.get(prop.getName()));

        String searchKey = dataEntityType.getSearchNumberKey();
        String name = dataEntityType.getNameProperty();
        IDataEntityProperty nameProp = (IDataEntityProperty) dataEntityType.getProperties().get(name);
        // Name lookup must run first, because it rewrites numbers that loadRowDataByNumber then
        // checks against the filtered data.
        loadRowDataByName(prop, dataEntityType, nameProp, rkValues, searchKey);
        loadRowDataByNumber(dataEntityType, rkValues, searchKey, qFilterList);
    }

    /**
     * 多选基础资料字段批量赋值
     */
    private void multiBaseDataPropHandler(IDataEntityProperty prop, List<RowDataObject> rkValues, Map<String, List<QFilter>> columnQFilter) {
        // The entity type comes from the multi-value field's reference basedata property; apart
        // from that the steps match the single basedata handler.
        BasedataEntityType dataEntityType = (BasedataEntityType) (
                (BasedataProp) ((MulBasedataProp) prop).getRefBaseProp())
                .getDynamicComplexPropertyType();

        if (dataEntityType == null) {
            return;
        }

        columnQFilter.computeIfAbsent(prop.getName(), k -> new ArrayList<>());
        columnQFilter.get(prop.getName()).addAll(buildRowDataFilter(dataEntityType, prop));
        List<QFilter> qFilterList = new ArrayList<>(columnQFilter.get(prop.getName()));

        String searchKey = dataEntityType.getSearchNumberKey();
        String name = dataEntityType.getNameProperty();
        IDataEntityProperty nameProp = (IDataEntityProperty) dataEntityType.getProperties().get(name);

        loadRowDataByName(prop, dataEntityType, nameProp, rkValues, searchKey);
        loadRowDataByNumber(dataEntityType, rkValues, searchKey, qFilterList);
    }

    /**
     * 单据引用字段批量赋值
     */
    private void refBillPropHandler(IDataEntityProperty prop, List<RowDataObject> rkValues, Map<String, List<QFilter>> columnQFilter) {
        // The bill number field serves as the search key instead of a search-number key.
        BasedataEntityType dataEntityType = (BasedataEntityType) ((RefBillProp) prop).getComplexType();
        if (dataEntityType == null) {
            return;
        }
        columnQFilter.computeIfAbsent(prop.getName(), k -> new ArrayList<>());
        columnQFilter.get(prop.getName()).addAll(buildRowDataFilter(dataEntityType, prop));
        List<QFilter> qFilterList = new ArrayList<>(columnQFilter.get(prop.getName()));

        String searchKey = dataEntityType.getBillNo();
        DynamicObjectType dynamicObjectType = ((RefBillProp) prop).getDynamicComplexPropertyType();

        String name = dataEntityType.getNameProperty();
        IDataEntityProperty nameProp = (IDataEntityProperty) dataEntityType.getProperties().get(name);
        // The display name, falling back to the field name, is passed to the helper together with
        // the type and search key before any query runs.
        String refBillDisplayName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
        RefBillDataSearchHelper.checkRefBillIsExistTableFields(dataEntityType, refBillDisplayName, searchKey);
        // Name and number lookups use the field's dynamic complex type, not the cast entity type
        // used for the filters and keys above.
        loadRowDataByName(prop, dynamicObjectType, nameProp, rkValues, searchKey);
        loadRowDataByNumber(dynamicObjectType, rkValues, searchKey, qFilterList);
    }

    /**
     * For a basedata type whose master-id property is named and whose master-id type is 2, names
     * are searched in the entity type of its MasterBasedataProp. In every other case the given
     * type is returned unchanged.
     */
    private DynamicObjectType getMasterType(DynamicObjectType dynamicObjectType) {
        if (dynamicObjectType instanceof BasedataEntityType) {
            BasedataEntityType dt = (BasedataEntityType) dynamicObjectType;
            if (StringUtils.isNotBlank(dt.getMasteridPropName()) && dt.getMasteridType() == 2) {
                IDataEntityProperty masterIdProp = dt.findProperty(dt.getMasteridPropName());
                if (masterIdProp instanceof MasterBasedataProp) {
                    return (RefEntityType) ((MasterBasedataProp) masterIdProp).getComplexType();
                }
            }
        }
        return dynamicObjectType;
    }

    /**
     * Runs only with name support on, a multilingual-text name property and a non-null list. It
     * queries the master type for the distinct non-blank raw texts by name. Every object whose
     * text matches some name has its number cleared and is marked loaded. Only names matching
     * exactly one record then receive that record's number, so a name shared by two records
     * assigns nothing. Text that matches no name keeps its raw value as the number to check.
     */
    private void loadRowDataByName(IDataEntityProperty prop, DynamicObjectType dynamicObjectType, IDataEntityProperty nameProp, List<RowDataObject> rowDataObjectList, String searchNumberKey) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "loadRowDataByName")) {
            span.addTag("entryKey", entryGrid.getEntryKey());
            span.addTag("propName", prop.getName());
            span.addTag("typeName", dynamicObjectType.getName());
            span.addTag("alias", dynamicObjectType.getAlias());
            span.addTag("nameProp", nameProp != null ? nameProp.getName() : "");
            span.addTag("searchKey", searchNumberKey);
            span.addTag("supportName", supportNameConfig() ? "true" : "false");
            try {
                span.addTag("rowData", rowDataObjectList != null ? JSONUtils.toString(rowDataObjectList) : "null");
            } catch (IOException e) {
                log.error("loadRowDataByName input rowDataObjectList format error:%s", e.getMessage());
            }
        }

        if (!supportNameConfig() || !(nameProp instanceof MuliLangTextProp) || rowDataObjectList == null) {
            return;
        }

        Set<Object> nameList = new HashSet<>(rowDataObjectList.size());
        for (RowDataObject rowDataObject : rowDataObjectList) {
            if (StringUtils.isNotBlank(rowDataObject.getRowData())) {
                nameList.add(rowDataObject.getRowData());
            }
        }

        if (nameList.isEmpty()) {
            return;
        }

        Map<String, List<Object>> result = new HashMap<>(16);

        DynamicObjectType masterType = getMasterType(dynamicObjectType);
        String nameField = null;
        if (masterType instanceof BasedataEntityType) {
            nameField = ((BasedataEntityType) masterType).getNameProperty();
        } else if (masterType instanceof RefEntityType) {
            nameField = ((RefEntityType) masterType).getNameProperty();
        }

        if (StringUtils.isEmpty(nameField)) {
            return;
        }
        List<QFilter> filters = new ArrayList<>(4);
        // Only enabled records are matched when the type has an "enable" property. Status "C" is
        // required for any type except bd_material that defines a status field. Assistant fields
        // are limited to their group id, which must parse as a long.
        filters.add(new QFilter(nameField, "in", nameList.toArray()));
        if (masterType.getProperty("enable") != null) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        if (!"bd_material".equals(masterType.getName())) {
            String statusField = null;
            if (masterType instanceof BasedataEntityType) {
                statusField = ((BasedataEntityType) masterType).getBillStatus();
            } else if (masterType instanceof RefEntityType) {
                statusField = ((RefEntityType) masterType).getBillStatus();
            }
            if (StringUtils.isNotEmpty(statusField)) {
                filters.add(new QFilter(statusField, "=", "C"));
            }
        }
        if (prop instanceof AssistantProp) {
            filters.add(new QFilter("group", "=", Long.parseLong(((AssistantProp) prop).getAsstTypeId())));
        }
        ORM orm = ORM.create();
        try (DataSet ds = orm.queryDataSet("EntryGridSetRowData.queryByName", masterType.getName(), "id," + nameField, filters.toArray(new QFilter[]{}),
                null, -1, WithEntityEntryDistinctable.get())) {
            // Groups ids by name. Duplicate names collect several ids, which rules them out later.
            ds.forEach(row -> {
                Object id = row.get(0);
                String name = row.getString(1);
                if (result.containsKey(name)) {
                    result.get(name).add(id);
                } else {
                    List<Object> list = new ArrayList<>();
                    list.add(id);
                    result.put(name, list);
                }
            });
        }

        if (result.isEmpty()) {
            return;
        }

        // A name match wins over the raw text as a number: the number is cleared before any
        // unique-id check, so an ambiguous name ends up blank.
        for (RowDataObject rowDataObject : rowDataObjectList) {
            String name = rowDataObject.getRowData().toString();
            if (result.containsKey(name)) {
                rowDataObject.setLoaded(true);
                rowDataObject.setNumber("");
            }
        }

        //仅支持"名称"对应的"编码"存在一个的时候设置，如果多个，直接返回空，不赋值
        Map<String, Object> nameIdMap = new HashMap<>(16);
        for (Map.Entry<String, List<Object>> entry : result.entrySet()) {
            if (entry.getValue().size() == 1) {
                nameIdMap.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        if (nameIdMap.isEmpty()) {
            return;
        }

        Map<Object, DynamicObject> idObjectMap = BusinessDataReader.loadFromCache(nameIdMap.values().toArray(), masterType);
        // Only the part after the dot is used when the key has two dot-separated parts, "x.y"
        // giving "y"; otherwise the first part is used. This short key is then read from the
        // loaded master record.
        String[] keyArr = searchNumberKey.split("\\.");
        String numberKey = keyArr.length == 2 ? keyArr[1] : keyArr[0];
        for (RowDataObject rowDataObject : rowDataObjectList) {
            String name = rowDataObject.getRowData().toString();
            if (nameIdMap.containsKey(name) && idObjectMap.containsKey(nameIdMap.get(name))) {
                DynamicObject dynamicObject = idObjectMap.get(nameIdMap.get(name));
                if (dynamicObject.containsProperty(numberKey) && dynamicObject.get(numberKey) != null) {
                    rowDataObject.setNumber(dynamicObject.get(numberKey));
                }
            }
        }
    }

    /**
     * Checks the candidate numbers against the field's type under the column filters. Any
     * non-blank number that no returned record carries is reset to "", so it assigns nothing
     * later. The list passed in is extended with an IN filter, so callers pass a copy.
     */
    private void loadRowDataByNumber(DynamicObjectType dataEntityType, List<RowDataObject> rowDataObjectList, String searchNumberKey, List<QFilter> qFilterList) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "loadRowDataByNumber")) {
            span.addTag("entryKey", entryGrid.getEntryKey());
            span.addTag("typeName", dataEntityType.getName());
            span.addTag("alias", dataEntityType.getAlias());
            span.addTag("searchKey", searchNumberKey);
            try {
                span.addTag("rowData", rowDataObjectList != null ? JSONUtils.toString(rowDataObjectList) : "null");
            } catch (IOException e) {
                log.error("loadRowDataByNumber input rowDataObjectList format error:%s", e.getMessage());
            }
        }

        if (rowDataObjectList == null) {
            return;
        }

        // Duplicate numbers are queried once; blanks, including those cleared by the name step,
        // are left out, and an all-blank list skips the query.
        Set<Object> numberList = new HashSet<>(rowDataObjectList.size());
        for (RowDataObject rowDataObject : rowDataObjectList) {
            if (StringUtils.isNotBlank(rowDataObject.getNumber())) {
                numberList.add(rowDataObject.getNumber());
            }
        }
        if (numberList.isEmpty()) {
            return;
        }

        //按编码拿id数据
        qFilterList.add(new QFilter(searchNumberKey, "in", numberList));
        Map<Object, DynamicObject> data = entryGrid.getModel().loadReferenceDataBatch(dataEntityType, qFilterList);

        List<Object> keys = new ArrayList<>();
        // Reads each record's number under the full search key. When that gives a blank, the
        // finally block tries the short key after the dot instead; an exception from the first
        // read still propagates once that attempt is done.
        for (DynamicObject dynamicObject : data.values()) {
            String number = null;
            try {
                if (StringUtils.isNotBlank(dynamicObject.get(searchNumberKey))) {
                    number = dynamicObject.getString(searchNumberKey);
                }
            } finally {
                if (StringUtils.isBlank(number)) {
                    String[] keyArr = searchNumberKey.split("\\.");
                    String numberKey = keyArr.length == 2 ? keyArr[1] : keyArr[0];
                    if (dynamicObject.containsProperty(numberKey) && StringUtils.isNotBlank(dynamicObject.get(numberKey))) {
                        number = dynamicObject.getString(numberKey);
                    }
                }
            }

            if (StringUtils.isNotBlank(number)) {
                keys.add(number);
            }
        }
        for (RowDataObject rowDataObject : rowDataObjectList) {
            Object number = rowDataObject.getNumber();
            // keys holds Strings, so a number kept as some other object never matches and is also
            // blanked.
            if (StringUtils.isNotBlank(number) && !keys.contains(number)) {
                rowDataObject.setNumber("");
            }
        }
    }

    /**
     * One value for one row. rowData is the original input, and number starts equal to it and is
     * rewritten by the name and number steps. index is the position within a split multi-value
     * cell and is 0 elsewhere. loaded marks a name match. The getters also supply the fields for
     * the JSON trace tags.
     */
    static class RowDataObject {
        private Integer rowNumber;
        private Object rowData;

        private Boolean loaded;

        private Object number;

        private Integer index;

        public RowDataObject(Integer rowNumber, Object rowData, int index) {
            this.rowNumber = rowNumber;
            this.rowData = rowData;
            this.loaded = false;
            this.number = this.rowData;
            this.index = index;
        }

        public Integer getRowNumber() {
            return rowNumber;
        }

        public void setRowNumber(Integer rowNumber) {
            this.rowNumber = rowNumber;
        }

        public Object getRowData() {
            return rowData;
        }

        public void setRowData(Object rowData) {
            this.rowData = rowData;
        }

        public Boolean getLoaded() {
            return loaded;
        }

        public void setLoaded(Boolean loaded) {
            this.loaded = loaded;
        }

        public Object getNumber() {
            return number;
        }

        public void setNumber(Object number) {
            this.number = number;
        }

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }
    }
}
