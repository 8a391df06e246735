/*
 * Turns one entry collection of a stored business object into mobile-table rows, summary footer
 * values and number/date format info for a MobTable control. getData loads the object by primary
 * key and returns the named entry collection. handleData binds each entry row through the matching
 * FieldEdit controls of the form's entry grid and collects currency and unit extras. It then
 * writes listener-selected columns to the page cache and attaches format info from getFmtInfo.
 * handleSummary works on the same page data and pushes SUM, MAX, MIN, AVG and COUNT footer values
 * to the client, matching columns to entry properties by mobTableField.
 */
package kd.bos.form.mcontrol.mobtable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.mcontrol.mobtable.events.IMobTablePrepareDataListener;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.events.MobTablePrepareDataArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.AmountMobTableColumn;
import kd.bos.form.mcontrol.mobtable.tablecolumn.DecimalMobTableColumn;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description 数据处理类
 */
@SdkPublic
public class MobTablePackageDataHandler implements IMobTablePackageDataHandler {
    private static final Log logger = LogFactory.getLog(MobTablePackageDataHandler.class);
    /**
     * Key added to each cached row map, holding that row's index from MobTableRowData.
     */
    private static final String RK = "rk";
    /**
     * Suffix of the page-cache key; joined with the control key it gives
     * "<controlKey>_table_data".
     */
    private static final String TABLE_DATA = "table_data";

    public MobTablePackageDataHandler() {
    }

    @Override
    public DynamicObjectCollection getData(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
        DynamicObjectCollection pageData = new DynamicObjectCollection();
        Object pkId = mobTablePackageDataHandlerArgs.getPkId();
        String entryKey = mobTablePackageDataHandlerArgs.getEntryKey();
        String entityTypeId = mobTablePackageDataHandlerArgs.getEntityTypeId();

        // Objects.equals only matches an Integer 0, so a Long 0 key is not stopped by this check.
        if(Objects.equals(pkId, 0) || StringUtils.isBlank(pkId) || StringUtils.isBlank(entryKey) || StringUtils.isBlank(entityTypeId)){
            return pageData;
        }
        try {
            EntityType entityType =  EntityMetadataCache.getDataEntityType(entityTypeId);
            DynamicObject dataEntity =  BusinessDataReader.loadSingle(pkId, (DynamicObjectType) entityType);
            pageData = dataEntity.getDynamicObjectCollection(entryKey);
        } catch (Exception e) {
            logger.error(e);
        }
        return pageData;
    }

    @Override
    public MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args) {
        DynamicObjectCollection pageData = args.getPageData();
        List<MobTableColumn> mobTableColumns = args.getMobTableColumns();
        IFormView view = args.getView();
        String entityTypeId = args.getEntityTypeId();
        String entryKey = args.getEntryKey();
        List<MobTableRowData> mobTableRowDataList = new ArrayList(10);

        MobTableHandleResult mobTableHandleResult = new MobTableHandleResult();
        if(StringUtils.isBlank(entityTypeId) || StringUtils.isBlank(entryKey)){
            //Get formatting rules
            mobTableHandleResult.setFmtInfo(getFmtInfo(args));
            return mobTableHandleResult;
        }

        // Field controls of the entry grid keyed by control key, looked up once and reused for
        // every row.
        Map<String, FieldEdit> entryGridControlItems = getEntryGridControlItems(entityTypeId, entryKey);

        for(int index =0;index<pageData.size();index++){
            MobTableRowData mobTableRowData = MobTableRowBuilder.buildTemplateRowData(index, mobTableColumns);
            // One map per row, shared by all its columns. getCpropData adds to it and returns it,
            // so the row ends up holding every currency and unit value found.
            Map<String,Object> cpropData = new HashMap(16);
            for(MobTableColumn col : mobTableColumns){
                FieldEdit fldEdit;
                if((fldEdit = entryGridControlItems.get(col.getMobTableField())) != null){
                    // The same FieldEdit object serves every row, so the view is attached before
                    // each binding.
                    fldEdit.setView(view);
                    // The value read through the control for this row object and index is stored
                    // under the column's fieldKey, not its mobTableField.
                    Object formatVal = fldEdit.getBindingValue(new BindingContext(pageData.get(index), index));
                    mobTableRowData.setValue(col.getFieldKey(), formatVal);
                    //带单位数据
                    mobTableRowData.setCpropMap(getCpropData(col, pageData, index, cpropData));
                }
            }
            mobTableRowDataList.add(mobTableRowData);
        }
        //processing data
        this.cacheMobTableRowDataList(mobTableRowDataList, args.getControl());
        mobTableHandleResult.setMobTableRowDataList(mobTableRowDataList);
        //Get formatting rules
        mobTableHandleResult.setFmtInfo(getFmtInfo(args));
        return mobTableHandleResult;
    }

    @Override
    public void handleSummary(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
        Map<String, BigDecimal> sumMap = new HashMap(16), avgMap = new HashMap(16),
                maxMap = new HashMap(16), minMap = new HashMap(16), cntMap = new HashMap<>(16);
        List<MobTableColumn> mobTableColumns = mobTablePackageDataHandlerArgs.getMobTableColumns();
        for(MobTableColumn mobTableColumn : mobTableColumns){
            int summaryType = 0;
            if(mobTableColumn instanceof DecimalMobTableColumn){
                summaryType = ((DecimalMobTableColumn)mobTableColumn).getSummary();
            }else if(mobTableColumn instanceof AmountMobTableColumn){
                summaryType = ((AmountMobTableColumn)mobTableColumn).getSummary();
            }
            String fieldKey = mobTableColumn.getFieldKey();
            /**
             * SUM(1), MAX(2), MIN(3), AVG(4), COUNT(5)
             */
            switch (summaryType) {
                case 1:
                    sumMap.put(fieldKey, new BigDecimal(0));
                    break;
                case 2:
                    // MAX and MIN start at null so the first numeric value becomes the seed, while
                    // SUM, AVG and COUNT start at zero.
                    maxMap.put(fieldKey, null);
                    break;
                case 3:
                    minMap.put(fieldKey, null);
                    break;
                case 4:
                    avgMap.put(fieldKey, new BigDecimal(0));
                    break;
                case 5:
                    cntMap.put(fieldKey, new BigDecimal(0));
                    break;
                default:
            }
        }
        if(sumMap.isEmpty() && avgMap.isEmpty() && maxMap.isEmpty() && minMap.isEmpty() && cntMap.isEmpty())
            return;
        if(mobTablePackageDataHandlerArgs.getControl() == null)
            return;
        DynamicObjectCollection pageData = mobTablePackageDataHandlerArgs.getPageData();
        if(pageData == null)
            return;
        // SUM and AVG columns share one running total, and AVG divides it by the row count
        // afterwards.
        Map<String, BigDecimal> calcSumMap = new HashMap<>(16);
        sumMap.keySet().forEach(k -> {
            calcSumMap.put(k, new BigDecimal(0));
        });
        avgMap.keySet().forEach(k -> {
            calcSumMap.put(k, new BigDecimal(0));
        });
        // Maps fieldKey to entry property name. A column with a blank mobTableField is never
        // looked up, so it stays at its start value.
        Map<String,String> mobTableColMap = new HashMap(16);
        for(MobTableColumn mobTableColumn : mobTableColumns){
            if(StringUtils.isNotBlank(mobTableColumn.getMobTableField())){
                mobTableColMap.put(mobTableColumn.getFieldKey(), mobTableColumn.getMobTableField());
            }
        }
        // Counts every row, including rows where the field is empty. Values 1, null and 2 over
        // three rows give SUM 3, AVG 1.0000000000 and COUNT 3.
        int rowCount = 0;
        for(DynamicObject row : pageData){
            calcSum(row, mobTableColMap, calcSumMap, (v1,v2) -> {return v2!=null ? v1.add(v2) : v1;});
            // On a tie the new value is kept. Values 5, 3 and 8 move the max from null to 5, then
            // 5, then 8.
            calcSum(row, mobTableColMap, maxMap, (v1,v2) -> {return v1 == null ? v2 : v1.compareTo(v2) > 0 ? v1 : v2;});
            calcSum(row, mobTableColMap, minMap, (v1,v2) -> {return v1 == null ? v2 : v1.compareTo(v2) < 0 ? v1 : v2;});
            rowCount ++;
        }
        IFormView view = mobTablePackageDataHandlerArgs.getView();
        String ctlKey = mobTablePackageDataHandlerArgs.getControl().getKey();
        Map<String,Object> floatBottomData = new HashMap(16);
        // This map always holds the flag, so it is never empty and is sent whenever the method
        // gets this far. COUNT results go in a second map without the flag.
        floatBottomData.put("__cilentFormat",true);
        Map<String,Object> floatBottomData2 = new HashMap<>(16);
        sumMap.forEach((k,v) -> {
            floatBottomData.put(k, calcSumMap.get(k));
        });
        int rowCnt = rowCount;
        avgMap.forEach((k, v) -> {
            if(rowCnt != 0){
                // Uses scale 10, rounded away from zero, so a total of 1 over 3 rows gives
                // 0.3333333334. With zero rows, AVG columns are left out.
                floatBottomData.put(k, calcSumMap.get(k).divide(new BigDecimal(rowCnt), 10, BigDecimal.ROUND_UP));
            }
        });

        // Every COUNT column gets the same value, the number of rows in page data.
        cntMap.forEach((k,v) -> {
            floatBottomData2.put(k, rowCnt);
        });

        // MAX and MIN columns that never saw a BigDecimal or Integer value stay null and are left
        // out of the footer.
        maxMap.forEach((k, v) -> {
            Optional.ofNullable(maxMap.get(k)).map(val -> {
                return floatBottomData.put(k, val);
            });
        });

        minMap.forEach((k,v) -> {
            Optional.ofNullable(minMap.get(k)).map(val -> {
                return floatBottomData.put(k, val);
            });
        });

        IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        if(!floatBottomData.isEmpty()){
            // Both payloads go through the same client method, sum-type values first and counts
            // second.
            clientViewProxy.invokeControlMethod(ctlKey, "setFloatButtomData", floatBottomData);
        }
        if(!floatBottomData2.isEmpty()){
            clientViewProxy.invokeControlMethod(ctlKey, "setFloatButtomData", floatBottomData2);
        }
    }

    /**
     * 计算合计，最大最小值
     * @param row 单行数据
     * @param mobTableColMap 合计字段
     * @param calcMap 合计数据
     * @param calc 计算方法
     */
    private void calcSum(DynamicObject row,  Map<String,String> mobTableColMap, Map<String,BigDecimal> calcMap,
                           BiFunction<BigDecimal,BigDecimal,BigDecimal> calc){
        // For each key already in calcMap, folds this row's value into the stored one with calc. A
        // key is skipped when it has no mobTableField or the row's type lacks that property. Only
        // BigDecimal and Integer values are used, with Integers widened to BigDecimal; other types
        // and null are ignored.
        for(Map.Entry<String,BigDecimal> entry : calcMap.entrySet()){
            String mobTableField = mobTableColMap.get(entry.getKey());
            if(StringUtils.isNotBlank(mobTableField) && row.getDynamicObjectType().getProperties().get(mobTableField) != null){
                Object value = row.get(mobTableField);
                if(value instanceof BigDecimal){
                    calcMap.compute(entry.getKey(),  (k,v) -> {
                        return calc.apply(v, (BigDecimal) value);
                    });
                }else if(value instanceof Integer){
                    calcMap.compute(entry.getKey(),  (k,v) -> {
                        return calc.apply(v, new BigDecimal((Integer)value));
                    });
                }

            }
        }
    }

    /**
     * Processing data
     *
     * @param mobTableRowDataList
     * @param mobTable
     */
    protected void cacheMobTableRowDataList(List<MobTableRowData> mobTableRowDataList, MobTable mobTable) {
        // Each listener gets its own args, and all returned column keys are merged in first-seen
        // order without duplicates. Rows matching none of those keys are dropped, and the rest get
        // their index under rk. JSON is stored only when at least one row remains; otherwise an
        // earlier value under the same key stays.
        Set<String> prepareColKeys = new LinkedHashSet(16);

        for (IMobTablePrepareDataListener listener : mobTable.getPrepareDataListener()) {
            MobTablePrepareDataArgs prepareDataArgs = new MobTablePrepareDataArgs(mobTable);
            listener.onPrepareData(prepareDataArgs);
            prepareColKeys.addAll(prepareDataArgs.getMobTableColKeys());
        }
        List<Map<String, Object>> cacheDataMapList = new ArrayList(10);

        for (MobTableRowData mobTableRowData : mobTableRowDataList) {
            Map<String, Object> rowDataMap = mobTableRowData.getRowDataMap(prepareColKeys);
            if (!rowDataMap.isEmpty()) {
                rowDataMap.put(RK, mobTableRowData.getRowIndex());
                cacheDataMapList.add(rowDataMap);
            }
        }
        if (cacheDataMapList.size() > 0) {
            mobTable.getView().getPageCache().put(String.format("%s_%s", mobTable.getKey(), TABLE_DATA), SerializationUtils.toJsonString(cacheDataMapList));
        }

    }

    /**
     * Flattens every form control into a key map, treats the control named entryKey as the entry
     * grid, and indexes all its nested FieldEdits by key. Two FieldEdits with the same key make
     * Collectors.toMap throw IllegalStateException.
     */
    private Map<String,FieldEdit> getEntryGridControlItems(String entityId,String entryKey){
        FormRoot rootControl = FormMetadataCache.getRootControl(entityId);
        Map<String, Control> cacheControls = new HashMap<>();
        getAllControl(rootControl.getItems(),cacheControls);
        EntryGrid entryGrid = (EntryGrid) cacheControls.get(entryKey);
        List<FieldEdit> fieldEdits = new ArrayList<>();
        addFieldEditToList(fieldEdits, entryGrid.getItems());
        return fieldEdits.stream().collect(Collectors.toMap(Control::getKey, item -> item));
    }

    /**
     * Walks depth-first, descending into containers without adding them, so field edits are
     * collected in layout order.
     */
    private void addFieldEditToList(List<FieldEdit> fieldEdits, List<Control> items){
        for (Control c : items){
            if(c instanceof Container){
                addFieldEditToList(fieldEdits, ((Container)c).getItems());
            }else if(c instanceof FieldEdit){
                fieldEdits.add((FieldEdit)c);
            }
        }
    }

    /**
     * 获取带单位信息的数据 数量，金额
     * @param col
     * @param pageData
     * @param index
     * @param cpropData
     * @return
     */
    private Map<String,Object> getCpropData(MobTableColumn col, DynamicObjectCollection pageData, int index,
                            Map<String,Object> cpropData){
        IDataEntityType dataEntityType = ((DynamicObject) pageData.get(index)).getDataEntityType();
        if(dataEntityType == null || dataEntityType.getProperties() == null){
            return cpropData;
        }
        if(col instanceof AmountMobTableColumn){
            AmountProp prop = (AmountProp)dataEntityType.getProperties().get(col.getMobTableField());
            String currencyFieldName = prop.getControlPropName();
            if(StringUtils.isNotBlank(currencyFieldName)){
                DynamicObject currencyfield = null;
                try {
                    currencyfield = ((DynamicObject) pageData.get(index)).getDynamicObject(currencyFieldName);
                } catch (Exception e) {
                    logger.error(e);
                }
                if(currencyfield != null){
                    String number = currencyfield.getString("number");
                    // Only the zh_CN entry of the localized name is used.
                    String name = (String)currencyfield.getLocaleString("name").get("zh_CN");
                    cpropData.put(currencyFieldName, Arrays.asList(number,name,number,"",""));
                }

            }
        }else if(col instanceof DecimalMobTableColumn){
            IDataEntityProperty property = (IDataEntityProperty)dataEntityType.getProperties().get(col.getMobTableField());
            if(property instanceof QtyProp){
                String controlPropName = ((QtyProp)property).getControlPropName();
                DynamicObject obj = (DynamicObject) pageData.get(index);
                if(StringUtils.isNotBlank(controlPropName)){
                    IDataEntityType entityType = obj.getDataEntityType();
                    IDataEntityProperty unitProp = (IDataEntityProperty)entityType.getProperties().get(controlPropName);
                    if(unitProp instanceof UnitProp){
                        DynamicObject unitObj = null;
                        try {
                            unitObj = obj.getDynamicObject(controlPropName);
                        } catch (Exception e) {
                            logger.error(e);
                        }
                        if(unitObj != null){
                            cpropData.put(controlPropName,unitObj.getString("number"));
                        }
                    }
                }
            }
        }
        return cpropData;
    }

    /**
     * Pre-order walk, so a later control with a repeated key overwrites the earlier one in the
     * map.
     */
    private void getAllControl(List<Control> items,Map<String, Control> cacheControls){
        for(Control control:items){
            cacheControls.put(control.getKey(),control);
            if(control instanceof Container){
                getAllControl(((Container) control).getItems(),cacheControls);
            }
        }
    }

    @Override
    public Map<String, Object> getFmtInfo(MobTablePackageDataHandlerArgs args) {
        DynamicObjectCollection pageData = args.getPageData();
        List<MobTableColumn> mobTableColumns = args.getMobTableColumns();
        String entityTypeId = args.getEntityTypeId();
        String entryKey = args.getEntryKey();
        Map<String, Object> numFmtInfo = new HashMap<>();
        numFmtInfo.put("colfmt", Collections.emptyMap());
        numFmtInfo.put("currencyfmt", Collections.emptyMap());
        numFmtInfo.put("unitfmt", Collections.emptyMap());
        numFmtInfo.put("timezonefmt", Collections.emptyMap());
        if(StringUtils.isBlank(entityTypeId) || pageData.isEmpty()){
            return numFmtInfo;
        }
        List<FmtField> fmtFields = new ArrayList<>();
        EntityType entityType =  EntityMetadataCache.getDataEntityType(entityTypeId);
        List<ICollectionProperty> entryEntitys = entityType.getProperties().getCollectionProperties(false);
        for(ICollectionProperty property : entryEntitys){
            // Only an EntryProp named entryKey is used; with none, the provider gets an empty
            // field list.
            if(!(property instanceof EntryProp) || !StringUtils.equals(entryKey, property.getName())){
                continue;
            }
            for(MobTableColumn col : mobTableColumns) {
                IDataEntityProperty prop = (IDataEntityProperty) property.getItemType().getProperties().get(col.getMobTableField());
                if(prop instanceof DecimalProp){
                    FmtField fmtField = new FmtField(prop, col.getFieldKey(), ((DecimalProp) prop).getControlPropName());
                    fmtFields.add(fmtField);
                }else if(prop instanceof DateTimeProp){
                    FmtField fmtField = new FmtField(prop, col.getFieldKey(), prop instanceof DateProp ? null : ((DateTimeProp) prop).getRelateOrg());
                    fmtFields.add(fmtField);
                }
            }
        }
        NumberFormatProvider numberFormatProvider = new NumberFormatProvider(fmtFields, pageData);
        numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
        numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
        numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
        numFmtInfo.put("timezonefmt", numberFormatProvider.getTimeZoneFmt());
        return numFmtInfo;
    }
}
