/*
 * A mobile table control that builds its client column layout and row data. On bindData it sends,
 * in order, a hidden rk column, a sequence column and then one column per MobTableColumn, after
 * before-create listeners have had a chance to adjust them; it then sends rows and format info
 * from a model. When the data source names an entity and an entry key, a registered listener first
 * copies the entry's client metadata onto matching columns. The model is created once and then
 * cached. Hyperlink clicks reach each listener with the row values it asked for, read from a
 * page-cache entry keyed by the control key.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.mcontrol.mobtable.events.BeforeCreateMobTableColumnsEvent;
import kd.bos.form.mcontrol.mobtable.events.IBeforeCreateMobTableColumnsListener;
import kd.bos.form.mcontrol.mobtable.events.IMobTableDataProviderListener;
import kd.bos.form.mcontrol.mobtable.events.IMobTableHyperLinkClickListener;
import kd.bos.form.mcontrol.mobtable.events.IMobTablePackageDataHandlerListener;
import kd.bos.form.mcontrol.mobtable.events.IMobTablePrepareDataListener;
import kd.bos.form.mcontrol.mobtable.events.MobTableDataProviderEvent;
import kd.bos.form.mcontrol.mobtable.events.MobTableHyperLinkClickEvent;
import kd.bos.form.mcontrol.mobtable.events.MobTablePrepareDataArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.mservice.svc.attach.IAttachmentMobTableColumn;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * Child MobTableColumn controls become table columns. Each kind of listener is kept in its own
 * list and fired in the order it was registered.
 */
@SdkPublic
public class MobTable extends Container {

    private static final String SPAN_TYPE_PLUGIN = "plugin";
    private static final String WIDTH = "width";
    private static final String NUMBER_FIELD = "numberfield";
    private static final String IS_COL_PAGE_FIXED = "isColPageFixed";
    private static final String FMT_INFO = "fmtinfo";
    private static final String KEY_ITEMS = "items";
    private static final String ZH_CN = "zh_CN";
    private static final String DATA = "data";
    private static final String ENTITY_ID = "entityId";
    private static final String ENTRY_KEY = "Key";
    private static final String CREATE_GRID_COLUMNS = "createGridColumns";
    private static final String ROW_COUNT = "rowcount";
    private static final String ROWS = "rows";
    private static final String DATA_INDEX = "dataindex";
    private static final String RK = "rk";
    private static final String TABLE_DATA = "table_data";
    /**
     * Only decides whether the fseq column is visible; that column is sent to the client either
     * way.
     */
    private boolean showSeq;

    private String mobTableType;

    /**
     * Expected to hold "entityId" and "Key" entries. Both must be Strings for the metadata merge
     * to run, and getMobTableModel reads them through String.valueOf.
     */
    private Map<String, Object> mobTableDataSource;

    private MobTableModel mobTableModel;

    /**
     * Columns set here come first; renderGridColumn then appends child column controls that are
     * not already present, so repeated renders do not add duplicates.
     */
    private List<MobTableColumn> mobTableColumns = new ArrayList<>();
    // 自定义参数
    private Map<String, Object> customParams = new HashMap<>();
    /**
     * A non-empty list marks the fseq column as fixed and is applied to every column by
     * GridConfigRenderUtils.setListColumnFixed.
     */
    private List<Map<String, String>> freezeList;

    /**
     * Filled from the page cache the first time a click needs row data and reused after that,
     * because it is only parsed while still null.
     */
    List<Map<String, Object>> cacheDataMapList = null;

    @SimplePropertyAttribute
    public List<Map<String, String>> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(List<Map<String, String>> freezeList) {
        this.freezeList = freezeList;
    }

    @SimplePropertyAttribute(name = "ShowSeq")
    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    @SimplePropertyAttribute
    public String getMobTableType() {
        return mobTableType;
    }

    public void setMobTableType(String mobTableType) {
        this.mobTableType = mobTableType;
    }

    @SimplePropertyAttribute
    public Map<String, Object> getMobTableDataSource() {
        return mobTableDataSource;
    }

    public void setMobTableDataSource(Map<String, Object> mobTableDataSource) {
        this.mobTableDataSource = mobTableDataSource;
    }

    public List<MobTableColumn> getMobTableColumns() {
        return mobTableColumns;
    }

    public void setMobTableColumns(List<MobTableColumn> mobTableColumns) {
        this.mobTableColumns = mobTableColumns;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * 获取自定义参数
     * @param name 参数名称
     * @param <T> 参数类型
     */
    @KSMethod
    public <T> T getCustomParam(String name) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment; an unknown name returns null.
        return (T)customParams.get(name);
    }

    /**
     * 设置自定义参数
     * @param name 参数名称
     * @param value 参数值
     */
    @KSMethod
    public void setCustomParam(String name, Object value) {
        customParams.put(name, value);
    }

    @Override
    public void bindData(BindingContext bctx) {
        // The merge listener must be registered before renderGridColumn fires the before-create
        // event so that it runs with the other listeners, after any registered earlier.
        addMobTableListener();
        renderGridColumn();
        // getData creates the model on first use and hands it the column list as left by the
        // before-create listeners.
        MobTableData data = this.getData();
        clientViewProxy.setEntryProperty(getKey(), MobTable.DATA, data.getData());
        clientViewProxy.setEntryProperty(getKey(), MobTable.FMT_INFO, data.getFmtInfo());
    }

    protected void addMobTableListener() {

        // Both entityId and Key must be Strings; a missing key fails the instanceof test.
        if (isFetchDataFromMobDataSource()) {
            Map<String, Object> mobDataSource = getMobTableDataSource();
            String entryKey = String.valueOf(mobDataSource.get(MobTable.ENTRY_KEY));
            this.addBeforeCreateMobTableColumnsListener(new IBeforeCreateMobTableColumnsListener() {
                @Override
                public void beforeCreateMobTableColumns(BeforeCreateMobTableColumnsEvent event) {
                    List<MobTableColumn> eventMobTableColumns = event.getMobTableColumns();
                    // Client form metadata is loaded and parsed again each time the event fires.
                    Map<String, Object> entryMeta = getEntryRuntimeMeta(entryKey);
                    List<Map<String, Object>> columnMeta = null;
                    // When the entry is not found, columnMeta stays null and mergeColumnAndMeta
                    // returns without changing any column.
                    if (entryMeta != null && !entryMeta.isEmpty()) {
                        columnMeta = (List<Map<String, Object>>)entryMeta.get("columns");
                    }
                    mergeColumnAndMeta(columnMeta, eventMobTableColumns);
                }
            });
        }
    }

    private boolean isFetchDataFromMobDataSource() {
        Map<String, Object> mobDataSource = getMobTableDataSource();
        return mobDataSource != null
            && (mobDataSource.get(MobTable.ENTITY_ID) instanceof String)
            && (mobDataSource.get(MobTable.ENTRY_KEY) instanceof String);
    }

    private void renderGridColumn(){
        Map<String,Object> meta = new HashMap<>();
        List<Map<String, Object>> cols = new ArrayList<>();

        // Order matters: rk at index 0 and fseq at index 1. mergeColumnAndMeta drops the first two
        // metadata entries on the assumption that they are these same two system columns.
        createHiddenColumn(cols);

        createSysInnerColumns(cols);

        // contains relies on equals, so a child control that is already in the list is skipped.
        for (Control ctl : getItems()) {
            if (ctl instanceof MobTableColumn && !getMobTableColumns().contains(ctl)) {
                getMobTableColumns().add((MobTableColumn) ctl);
            }
        }

        // Listeners receive the column list, the custom params and this control, and can change
        // the columns before they are serialized.
        BeforeCreateMobTableColumnsEvent beforeCreateMobTableColumnsEvent = new BeforeCreateMobTableColumnsEvent(this, getMobTableColumns());
        beforeCreateMobTableColumnsEvent.setCustomParams(getCustomParams());
        beforeCreateMobTableColumnsEvent.setControl(this);
        fireBeforeCreateMobTableColumns(beforeCreateMobTableColumnsEvent);

        // Each column serializes itself only after the listeners have run, so any meta set by
        // mergeColumnAndMeta is included in its output.
        getMobTableColumns().forEach(mobTableColumn -> {
            Map<String, Object> column = mobTableColumn.createColumn();
            cols.add(column);
        });

        GridConfigRenderUtils.setListColumnFixed(cols, getFreezeList());

        meta.put("columns", cols);
        // Tells the client that the rk dataIndex is the row key.
        meta.put("rk", "rk");

        clientViewProxy.preInvokeControlMethod(getKey(), CREATE_GRID_COLUMNS, meta);
    }

    private void createSysInnerColumns(List<Map<String,Object>> cols){
        // The loaded caption is stored under the zh_CN locale of the LocaleString.
        Map<String, Object> col = createColumn("fseq", new LocaleString(ZH_CN, ResManager.loadKDString("序号", "MobTable_0", "bos-form-metadata", new Object[0])));
        // The column is hidden rather than left out, so the positions of the later columns stay
        // the same.
        if (!this.isShowSeq()){
            col.put("visible", false);
        }
        col.put("type", NUMBER_FIELD);
        col.put(IS_COL_PAGE_FIXED, true);
        if (CollectionUtils.isNotEmpty(getFreezeList())){
            col.put("isFixed", true);
        }
        cols.add(col);
    }

    private void createHiddenColumn(List<Map<String,Object>> cols){
        Map<String, Object> col = createColumn("rk", new LocaleString(ZH_CN, "rk"));
        col.put("visible", false);
        cols.add(col);
    }

    private Map<String,Object> createColumn(String key, LocaleString caption){
        Map<String, Object> col = new HashMap<>();
        col.put("dataIndex", key);
        col.put("header", caption);
        // Both system columns get the default width of 50.
        col.put(WIDTH, 50);
        return col;
    }


    private void mergeColumnAndMeta(List<Map<String, Object>> columnMeta, List<MobTableColumn> mobTableColumns){
        // Fewer than three entries means there are no field columns beyond the two system ones;
        // for example, a size of 2 returns here.
        if (columnMeta == null || columnMeta.size() < 3){
            return;
        }
        // Two removals at index 0 drop the original entries 0 and 1, because the second removal
        // acts on the shifted list. This changes the list that was passed in.
        columnMeta.remove(0);
        columnMeta.remove(0);
        Map<Object, Map<String, Object>> meta = new HashMap<>();
        // Flattens nested column groups into a single lookup keyed by dataIndex.
        getMeta(columnMeta, meta);

        for (MobTableColumn mobTableColumn : mobTableColumns) {
            // Columns are matched by their mobTableField against dataIndex; a column with no match
            // keeps its own settings.
            Map<String, Object> colMeta = meta.get(mobTableColumn.getMobTableField());
            if (colMeta != null){
                mobTableColumn.setColumnMeta(colMeta);
            }
        }
    }

    /**
     * Recurses into non-empty children lists. When the same dataIndex appears twice, the later
     * entry overwrites the earlier one.
     */
    private void getMeta(List<Map<String, Object>> columnMeta, Map<Object, Map<String, Object>> meta){
        for (Map<String, Object> map : columnMeta) {
            meta.put(map.get("dataIndex"), map);
            Object children = map.get("children");
            if (children instanceof List && ((List<?>)children).size() > 0){
                getMeta((List)children, meta);
            }
        }
    }

    private Map<String, Object> getEntryRuntimeMeta(String entryId){
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

        // 通过表单ID获取实体类型ID
        String formId = this.getView().getFormShowParameter().getFormId();
        String entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
        String metadataString = metadataService.loadClientFormMeta(entityTypeId);
        // The metadata is parsed into a plain Map, whose nested items are Lists of Maps.
        Map<String, Object> meta = SerializationUtils.fromJsonString(metadataString, Map.class);
        return getEntryRuntimeMeta(entryId, meta);
    }

    private static Map<String, Object> getEntryRuntimeMeta(String entryId,
        Map<String, Object> meta) {
        // Searches the nested "items" tree depth-first for the item whose id equals entryId.
        if (meta == null || !meta.containsKey(KEY_ITEMS)
            || !(meta.get(KEY_ITEMS) instanceof List)) {
            return null;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>)meta.get(KEY_ITEMS);
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (Map<String, Object> item : items) {
            // Three cases: a matching item with columns is returned unchanged; a matching item
            // without columns is treated as a card entry and gets a columns list built for it; any
            // other item is searched recursively.
            if (item.containsKey("id") && item.containsKey("columns")
                && Objects.equals(entryId, item.get("id"))) {
                return item;
            } else if (item.containsKey("id") && !item.containsKey("columns")
                && Objects.equals(entryId, item.get("id"))) {
                Map<String, Object> cardEntryRuntimeMeta = new LinkedHashMap<>();
                List<Map<String, Object>> columns = new ArrayList<>();
                // Two empty maps fill the positions that mergeColumnAndMeta removes, so card
                // fields start at index 2 just as grid columns do.
                columns.add(Collections.emptyMap());
                columns.add(Collections.emptyMap());
                collectCardFieldColumn(item, columns);
                cardEntryRuntimeMeta.put("columns", columns);
                return cardEntryRuntimeMeta;
            } else {
                // The first match in document order wins, and the search stops there.
                Map<String, Object> metadata = getEntryRuntimeMeta(entryId, item);
                if (metadata != null) {
                    return metadata;
                }
            }
        }
        return null;
    }

    private static void collectCardFieldColumn(Map<String, Object> cardEntryItem,
        List<Map<String, Object>> columns) {
        if (cardEntryItem == null || !cardEntryItem.containsKey(KEY_ITEMS)
            || !(cardEntryItem.get(KEY_ITEMS) instanceof List)) {
            return;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>)cardEntryItem.get(KEY_ITEMS);
        if (items == null || items.isEmpty()) {
            return;
        }
        for (Map<String, Object> item : items) {
            // Cardfield items are collected but not searched further; every other item is searched
            // recursively, so cardfields inside nested containers are found.
            if (item.containsKey("type") && Objects.equals("cardfield", item.get("type"))) {
                columns.add(item);
            } else {
                collectCardFieldColumn(item, columns);
            }
        }
    }

    /**
     * Keeps only the dataindex, rowcount and rows entries from the model's data and replaces that
     * data with the new map; fmtInfo is left unchanged.
     */
    public MobTableData getData() {
        Map<String, Object> result = new HashMap<>();
        IMobTableModel model = getMobTableModel();
        MobTableData mobTableData = model.getData();
        //组装手机分录数据
        result.put(DATA_INDEX, mobTableData.getData().get(DATA_INDEX));
        result.put(ROW_COUNT, mobTableData.getData().get(ROW_COUNT));
        result.put(ROWS, mobTableData.getData().get(ROWS));
        mobTableData.setData(result);
        return mobTableData;
    }

    public IMobTableModel getMobTableModel() {
        // Created once per control, so changes made later to the data source or columns, and
        // data-provider listeners added later, do not affect it.
        if (mobTableModel == null) {
            // Created by class name through TypesContainer; the instance must be a MobTableModel,
            // otherwise this assignment fails.
            mobTableModel = TypesContainer.createInstance("kd.bos.form.mcontrol.mobtable.MobTableModel");
            if (this.getMobTableDataSource() != null) {
                // String.valueOf turns a missing entry into the text "null".
                mobTableModel.setEntityId(String.valueOf(getMobTableDataSource().get(ENTITY_ID)));
                mobTableModel.setEntryKey(String.valueOf(getMobTableDataSource().get(ENTRY_KEY)));
            }

            // 通过表单ID获取实体类型ID
            String formId = this.getView().getFormShowParameter().getFormId();
            String entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
            mobTableModel.setEntityTypeId(entityTypeId);

            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The pk is passed only for a record loaded from the database; a new, unsaved record
            // gives null.
            mobTableModel.setPkId(dataEntity.getDataEntityState().getFromDatabase() ? dataEntity.getPkValue() : null);
            mobTableModel.setControl(this);
            mobTableModel.setMobTableColumns(this.getMobTableColumns());
            this.fireMobTableDataProviderListener(mobTableModel);
            mobTableModel.setMobTablePackageDataListeners(mobTablePackageDataHandlerListeners);
        }

        return mobTableModel;
    }

    private List<IBeforeCreateMobTableColumnsListener> beforeCreateMobTableColumnsListeners = new ArrayList<>();

    public void addBeforeCreateMobTableColumnsListener(IBeforeCreateMobTableColumnsListener listener) {
        this.beforeCreateMobTableColumnsListeners.add(listener);
    }

    protected void fireBeforeCreateMobTableColumns(BeforeCreateMobTableColumnsEvent beforeCreateMobTableColumnsEvent){
        // Each call runs inside a trace span named after the listener class. An exception still
        // closes the span but stops the listeners that follow.
        for (IBeforeCreateMobTableColumnsListener listener : beforeCreateMobTableColumnsListeners) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                listener.getClass().getName() + ".beforeCreateMobTableColumns")) {
                listener.beforeCreateMobTableColumns(beforeCreateMobTableColumnsEvent);
            }
        }
    }

    private List<IMobTableDataProviderListener> mobTableDataProviderListeners = new ArrayList<>();

    /**
     * 绑定取 MobTableData 数据提供器
     */
    @Deprecated
    public void addMobTableDataProviderListener(IMobTableDataProviderListener listener){
        this.mobTableDataProviderListeners.add(listener);
    }

    private void fireMobTableDataProviderListener(IMobTableModel model){
        MobTableDataProviderEvent event = new MobTableDataProviderEvent(this);
        for (IMobTableDataProviderListener listener : mobTableDataProviderListeners) {
            listener.createMobTableDataProvider(event);
        }
        // The model's provider is replaced only when some listener has set one on the event.
        if (event.getMobTableDataProvider() != null) {
            model.setMobTableDataProvider(event.getMobTableDataProvider());
        }
    }

    private List<IMobTablePackageDataHandlerListener> mobTablePackageDataHandlerListeners = new ArrayList<>();

    public void addMobTablePackageDataHandlerListener(IMobTablePackageDataHandlerListener listener){
        this.mobTablePackageDataHandlerListeners.add(listener);
    }

    public void attachmentClick(Map<String, Object> params) {
        // The params must carry the column key in "c" and an Integer row in "r"; a missing "c"
        // throws NullPointerException.
        String key = params.get("c").toString();
        int row = (Integer)params.get("r");
        // The control found under that key must implement IAttachmentMobTableColumn, otherwise
        // this cast fails.
        IAttachmentMobTableColumn attachmentMobTableColumn = (IAttachmentMobTableColumn)this.getView().getControl(key);
        attachmentMobTableColumn.openMobEntryUploadView(row, true);
    }

    private List<IMobTableHyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private List<IMobTablePrepareDataListener> prepareDataListener = new ArrayList<>();

    public void addHyperClickListener(IMobTableHyperLinkClickListener listener) {
        this.hyperLinkClickListeners.add(listener);
        // 超链接点击监听同时作为数据准备监听注册
        this.prepareDataListener.add(listener);
    }

    public List<IMobTableHyperLinkClickListener> getHyperLinkClickListeners() {
        return this.hyperLinkClickListeners;
    }

    public List<IMobTablePrepareDataListener> getPrepareDataListener() {
        return this.prepareDataListener;
    }

    /**
     * The same event object goes to every listener. Its row data is replaced only when that
     * listener asks for columns and cached rows exist.
     */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        MobTableHyperLinkClickEvent event = new MobTableHyperLinkClickEvent(this, fieldName, rowIndex);
        for (IMobTableHyperLinkClickListener listener : this.getHyperLinkClickListeners()) {
            this.setHyperLinkClickData(listener, event);
            listener.hyperLinkClick(event);
        }
    }

    private void setHyperLinkClickData(IMobTableHyperLinkClickListener listener, MobTableHyperLinkClickEvent event) {
        int rowIndex = event.getRowIndex();
        MobTablePrepareDataArgs prepareDataArgs = new MobTablePrepareDataArgs(this);
        // The listener names the column keys it wants through onPrepareData; an empty list skips
        // the cache lookup.
        listener.onPrepareData(prepareDataArgs);
        List<String> mobTableColKeys = prepareDataArgs.getMobTableColKeys();
        if (mobTableColKeys.isEmpty())
            return;

        // The cache key is the control key plus "_table_data"; for a control keyed "entry" the key
        // is "entry_table_data".
        String cacheData = getView().getPageCache().get(String.format("%s_%s", this.getKey(), MobTable.TABLE_DATA));
        if (StringUtils.isNotBlank(cacheData) && cacheDataMapList == null)
            cacheDataMapList = SerializationUtils.fromJsonStringToList(cacheData, Map.class);
        if (cacheDataMapList == null || cacheDataMapList.isEmpty())
            return;
        Map<String, Object> rowDataMap = new LinkedHashMap(16);
        for(Map<String, Object> cacheDataMap : cacheDataMapList) {
            // The click's rowIndex is matched against each row's rk value, not its list position;
            // rowIndex 3 picks the row whose rk is 3. The cast requires rk to be parsed as an
            // Integer.
            if (cacheDataMap.get(MobTable.RK) != null && rowIndex == ((Integer)cacheDataMap.get(MobTable.RK)).intValue() ) {
                for (Map.Entry<String, Object> entry : cacheDataMap.entrySet()) {
                    String key = entry.getKey();
                    // rk is always copied; other keys are copied only when requested. If several
                    // rows share an rk, later values overwrite earlier ones.
                    if (MobTable.RK.equals(key)) {
                        rowDataMap.put(key, entry.getValue());
                    } else if (mobTableColKeys.contains(key)) {
                        rowDataMap.put(key, entry.getValue());
                    }
                }
            }

        }
        // If no cached row matched, the event gets an empty map.
        event.setRowDataMap(rowDataMap);
    }

}
