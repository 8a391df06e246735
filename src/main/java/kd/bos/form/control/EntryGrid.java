/*
 * Server-side entry grid control that turns an entry's rows into the paged row arrays, column
 * index map and number, currency, unit and time-zone formats the client grid renders, and that
 * answers client calls for paging, filtering, sorting, dragging, selection and column
 * configuration. bindData reads the user's page size, then bindPageData calls getEntryData, which
 * slices the current page, raises the Initialized rules, builds one NumberFormatProvider and
 * converts each row through getRowBindValue, whose column order must match getDataIndex. Footer
 * totals are queued in lazySummaryFields and computed later by postLazySummaryAction, or updated
 * in place by onBatchAmountChange, against a JSON map kept in the page cache under the grid's
 * summary key. Paging across loaded row batches goes through onFetchPageData, which may ask the
 * user to confirm and resume in confirmCallBack, and filter and sort state survives rebinding
 * through a query parameter saved in the page cache.
 */
package kd.bos.form.control;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.ITreeEntryType;
import kd.bos.entity.NumberFormatInitParam;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.datamodel.FmtBaseDataPropField;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.entryfilter.EntryFilterItemInfo;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.property.entryfilter.EntrySortItemInfo;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.TotalType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.events.EntryFilterChangedEvent;
import kd.bos.form.control.events.EntryFilterChangedListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridColAllCheckedEvent;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;
import kd.bos.form.control.events.EntryGridFilterEntryEvent;
import kd.bos.form.control.events.EntryGridFilterEntryListener;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.control.grid.DragEntryRow;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.ExRateConfigUtil;
import kd.bos.form.field.ExchangeRateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.PartialFlexMeta;
import kd.bos.form.flex.event.GridFlexBindDataEvent;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentEdit;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.userconfig.GridConfigDAO;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 分录控件。
 */
@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack {
    private static final Log log = LogFactory.getLog(EntryGrid.class);

    /**
     * Prefix of the confirm callback id built in onFetchPageData; confirmCallBack strips it to
     * recover the requested page number, e.g. "cp3" gives page 3.
     */
    private static final String CONTINUE_FETCH_PAGE_DATA = "cp";
    /**
     * Trace span type used around each plugin listener call, with the listener class name and
     * callback name in the span name.
     */
    private static final String SPAN_TYPE_PLUGIN = "plugin";

    /**
     * Keys of the per-page format map built in getEntryData and getFmtInfo and kept in fmtinfo;
     * setFmtInfo and setRowFmtInfo add entries under them later.
     */
    private static final String COLFMT = "colfmt";
    private static final String UNITFMT = "unitfmt";
    private static final String CURRENCYFMT = "currencyfmt";
    private static final String TIMEZONE = "timezone";
    /**
     * Currency field read in getFormatValueForDecimal as the minimum number of fraction digits of
     * an amount total.
     */
    private static final String AMTPRECISION = "amtprecision";
    private static final String MEASUREUNITS_PRECISION = "precision";
    /**
     * Field read from currency, unit and org objects; its value keys the per-object format maps
     * and the currency set that decides whether an amount total is given up.
     */
    private static final String NUMBER = "number";
    /**
     * Client grid methods queued by setFmtInfo and setRowFmtInfo when there is no bound format map
     * yet to write into.
     */
    private static final String SET_UNITFMTINFO = "setUnitFmtInfo";
    private static final String SET_COLFMTINFO = "setColFmtInfo";
    /**
     * Action id of the column configuration dialog's close callback, compared case-insensitively
     * in closedCallBack.
     */
    private static final String LIST_FIELDS_CONTROL = "listFieldsControl";
    private static final String CONSTANT_FMTINFO = "fmtinfo";
    private static final String BOS_FORM_METADATA = "bos-form-metadata";
    /**
     * Keys of the map built by getSummaryInfo: SET_FLOAT_BOTTOM holds the summary type as a string
     * and SUMMARY_FIELD the field that receives the sum.
     */
    private static final String SET_FLOAT_BOTTOM = "setFloatBottom";
    private static final String SUMMARY_FIELD = "summaryField";
    /**
     * Key sent inside the setPageConfig action so the client grid works in server filter and sort
     * mode.
     */
    private static final String IS_SERVERFILTERMODLE = "isServerFilterModle";
    private static final String ENTRY_ISFILTER = "entryIsFilter";
    /**
     * BOS_SERVERFILTERMODLE is the bill parameter field consulted by isServerFilterModle;
     * MODEL_BOSENTRYSERVERFILTERSORT is both a model context variable and a page cache key that
     * switch that mode on directly.
     */
    private static final String BOS_SERVERFILTERMODLE = "bosentryserverfiltersort";
    private static final String MODEL_BOSENTRYSERVERFILTERSORT = "MODEL_BOSENTRYSERVERFILTERSORT";
    /**
     * Row field holding the 1-based sequence; in filter-and-sort mode its value minus one gives a
     * row's index in the full entry.
     */
    private static final String KEY_ENTRY_SEQ = "seq";
    /**
     * Model context key under which getFormatObjectFromModel caches the current user's
     * FormatObject, so every grid of the same model shares one instance.
     */
    private static final String ENTRYFORMATOBJECTKEY = "EntryGrid_Bind_FormatObject";
    private static final String DevAppId = "83bfebc800003dac";
    /**
     * System parameter flag read in updateControlMeta; when true the client metadata gets scp set
     * to true.
     */
    private static final String SUPPRESS_COPY = "suppresscopy";
    /**
     * Keys of the column configuration flow: the children lists returned by the dialog, the flex
     * rows saved when the dialog opens, and the per-grid page cache flag marking a pending flex
     * split change.
     */
    private static final String FLEX_CHILDREN_LIST = "rep_flex_children_list";
    private static final String FLEX_GRID_CONFIG = "flexGridConfig";
    private static final String FLEX_SPLIT_CHANGE = "FlexSplitChange";
    /**
     * Page cache flags are stored as the text "true", so checks compare against this string.
     */
    private static final String STR_TRUE = "true";
    /**
     * Keys of each condition map passed to getGridDataByFilter: the value list, the field name
     * list and the compare type list, each read from index 0.
     */
    private static final String FILTER_VALUE = "Value";
    private static final String FILTER_FIELDNAME = "FieldName";
    private static final String FILTER_COMPARE = "Compare";
    private static final String ENTRY_QUERYPARAM = "entryQueryParam";
    /**
     * Client grid methods that restore sorting and filter state; callClientActionSetGridSorting
     * and callClientActionResetFilter remove any queued call of the same name before adding a new
     * one.
     */
    private static final String CLIENTACTIONS_SETGRIDSORTING = "setGridSorting";
    private static final String CLIENTACTIONS_RESETFILTER = "resetFilter";
    private static final String HAS_FILTER = "hasFilter";
    /**
     * Flag put into the footer data of non-amount, non-count totals, telling the client to format
     * the raw value itself.
     */
    private static final String FLOATBUTTOMDATA_CILENTFORMAT = "__cilentFormat";
    /**
     * Name of the entry property in the model that this grid shows; getRowCount throws a business
     * exception when it is null.
     */
    private String entryKey;

    /**
     * Column name to position map of each row array; built once by getDataIndex and then returned
     * as is.
     */
    @SdkInternal
    protected Map<String, Integer> dataIndex;

    /**
     * Exposed as a simple property through its annotated getter; this class only stores and
     * returns it.
     */
    private int ruleCount;

    /**
     * Keys of child grids that focusedRowChanged rebinds whenever the focused row of this grid
     * moves.
     */
    private java.util.List<String> subEntryGrids;

    /**
     * When set, totals follow the client filter and, for partly loaded entries, the current page;
     * see calculateSum and getSumWithFilterRowCount.
     */
    private boolean sumWithFilter;

    /**
     * When set, summary requests are handed to the model's totalEntriesByCondition instead of
     * being computed in this class.
     */
    private boolean isInterveneTotal = false;

    private Map<String, Object> fmtinfo;  // 绑定时获取的格式信息，缓存在此处

    /**
     * Flex field client metadata from the last page bind, built by getFlexInfo from the rows of
     * that page only.
     */
    private Map<String, Object> flexmeta;

    /**
     * Binding context of the last bindData call, used by loadRows as parent context of each row;
     * only bindData assigns it, so paging rebinds keep the context of the last full bind, while
     * filterEntry sets it to null.
     */
    private BindingContext bctx = null;

    /**
     * When true, totals are computed from all rows each time: the page cache of totals is neither
     * read nor written, and an amount change just queues the field again.
     */
    @SdkInternal
    protected boolean isCalcAllSummary = false;

    /**
     * Nesting depth of setStopUpdateCell; bindData returns at once while it is above zero.
     */
    private int stopUpdateCellLevel = 0;

    /**
     * 分录行数据打包事件监听器列表
     */
    private java.util.List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    /**
     * Listeners run in getRowBindValue once per control and row, in registration order, and may
     * replace the formatted value, add no-link keys, disable row selection or supply combo items.
     */
    @KSMethod
    public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
        packageDataListeners.add(packageDataListener);
    }

    /**
     * 分录设置行数据监听器列表
     */
    private final java.util.List<EntryGridSetRowDataListener> setRowDataListeners = new ArrayList<>();

    /**
     * Listeners are kept for getSetRowDataListeners, which other classes read; this class itself
     * does not call them.
     */
    @KSMethod
    public void addSetRowDataListener(EntryGridSetRowDataListener setRowDataListener) {
        setRowDataListeners.add(setRowDataListener);
    }

    public java.util.List<EntryGridSetRowDataListener> getSetRowDataListeners() {
        return setRowDataListeners;
    }

    /**
     * 设置行数据配置
     */
    private EntryGridSetRowDataConfig setRowDataConfig;

    @KSMethod
    public void setSetRowDataConfig(EntryGridSetRowDataConfig setRowDataConfig) {
        this.setRowDataConfig = setRowDataConfig;
    }

    public EntryGridSetRowDataConfig getSetRowDataConfig() {
        return setRowDataConfig;
    }

    /**
     * Read by focusedRowChanged; a null list means no child grid is refreshed.
     */
    @KSMethod
    @SimplePropertyAttribute
    public java.util.List<String> getSubEntryGrids() {
        return subEntryGrids;
    }

    public void setSubEntryGrids(java.util.List<String> subEntryGrids) {
        this.subEntryGrids = subEntryGrids;
    }

    public void setEntryKey(String key) {
        this.entryKey = key;
    }

    @Override
    @SimplePropertyAttribute
    @KSMethod
    public String getEntryKey() {
        return this.entryKey;
    }

    @SimplePropertyAttribute
    public int getRuleCount() {
        return ruleCount;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    @SimplePropertyAttribute
    public boolean isSumWithFilter() {
        return sumWithFilter;
    }

    public void setSumWithFilter(boolean sumWithFilter) {
        this.sumWithFilter = sumWithFilter;
    }

    public boolean isInterveneTotal() {
        return isInterveneTotal;
    }

    public void setInterveneTotal(boolean interveneTotal) {
        isInterveneTotal = interveneTotal;
    }

    /**
     * Sub entry grids show the rows belonging to the focused parent row, so each listed one is
     * rebound after the base class has recorded the new focus.
     */
    @Override
    protected void focusedRowChanged(int newRow, int oldRow) {
        super.focusedRowChanged(newRow, oldRow);
        // 焦点行变化后刷新子分录
        if (getSubEntryGrids() != null) {
            for (String subEntryKey : getSubEntryGrids()) {
                getView().updateView(subEntryKey);
            }
        }
    }

    /**
     * 将数据绑定到分录控件，生成需要的格式。
     *
     * @param bctx :
     * @sdk.internal
     */
    @Override
    @SdkInternal
    public void bindData(BindingContext bctx) {
        // Binding is skipped entirely while cell updates are stopped. Otherwise the grid
        // configuration is rendered, the user's saved page size is applied, the current page is
        // bound inside a trace span, and server filter mode and copy suppression are sent to the
        // client.
        if (isStopUpdateCell()) {
            return;
        }
        this.bctx = bctx;
        // 渲染表格配置
        GridConfigRenderUtils.renderGridConfig(getView(), getKey());
        // 取得分页信息
        AbstractGrid.GridState entryState = getEntryState();
        // Paging state of this grid; its page size is the divisor getEntryData uses for the page
        // count.
        Integer oldRows = entryState.getPageRows();
        int rows = EntryGridRowConfig.readUserPageRows(getUserConfigProfileKey());
        // The saved size replaces the current one only when it is positive and different, and is
        // capped by getMaxPageRow: a saved 200 with a maximum of "100" becomes 100.
        if (oldRows.intValue() != rows && rows > 0) {
            String mxPageRow = getMaxPageRow();
            if (StringUtils.isNotBlank(mxPageRow) && rows > Integer.parseInt(mxPageRow)) {
                rows = Integer.parseInt(mxPageRow);
            }
            entryState.setPageRows(rows);
        }
        // 绑定分页数据
        EntityTraceSpan span = EntityTracer.create("formview", "EntryGrid.bindData");
        try {
            bindPageData(bctx);
        } finally {
            if (span != null) {
                span.close();
            }
        }
        // Both run after the data is bound: the page config action only in server filter mode and
        // the metadata update only when copying is suppressed.
        setEntryGridPageConfig();
        updateControlMeta();
    }

    /**
     * Paged when the filtered row count exceeds the entry page size from the model, or when the
     * entry is loaded in batches; e.g. 120 rows with a page size of 100 need paging.
     */
    public boolean isNeedPaged() {
        return getRowCount() > getModel().getEntryPageInfo(entryKey).getPageSize() || isSplitPage();
    }

    /**
     * 绑定分录数据。
     *
     * @param bctx :
     */
    @SdkInternal
    protected void bindPageData(BindingContext bctx) {
        // Binds the current page in order: desensitized state per field, flex split, row data and
        // formats, flex metadata, per-field post processing, totals and the saved client filter
        // and sort. Paging methods pass null, which skips the desensitize step and makes flex
        // fields take the model's data entity.
        java.util.List<FieldEdit> fieldEdits = getFieldEdits();
        for (FieldEdit ctl : fieldEdits) {
            // 脱敏字段 分录脱敏校验
            if (bctx != null && ctl.isDesensitizeField() && !StringUtils.isEmpty(ctl.getEntryKey())) {
                BindingContext entryBctx = new BindingContext(bctx.getEntityEntityType(), (DynamicObject)bctx.getDataEntity(), -1);
                boolean isDesensitizedState = ctl.isDesensitized(entryBctx);
                boolean canShowDetail = false;
                if (isDesensitizedState) {
                    String strategy = PrivacyCenterUtils.getDesensitizeStrategy(ctl.getDesenPropByEntry(), "FORM",
                        (DynamicObject)bctx.getDataEntity());
                    // 查看明文按钮设置
                    if (!"PLAINTEXT".equals(strategy) && "CLICKVIEW".equals(strategy)) {
                        canShowDetail = true;
                    }
                    // 刷新脱敏字段的合计数据
                    if (ctl instanceof DecimalEdit) {
                        // Masked decimal columns get their client sum property set to 0.
                        this.clientViewProxy.invokeControlMethod(entryKey, "setColProp", ctl.getFieldKey(), "sum", 0);
                    }
                }
                ctl.setDesensitizedState(entryBctx, isDesensitizedState, canShowDetail);
            }
        }
        // 处理弹性域字段拆分显示
        handleFlexSplit(fieldEdits);
        // 获取分录数据
        EntryData entrydata = getEntryData();
        // 绑定前端的格式和数据
        fmtinfo = entrydata.getFmtInfo();
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        // Row actions queued for this grid are cleared before the new data and formats are set.
        clientViewProxy.clearEntryRowActions(getKey());
        clientViewProxy.setEntryProperty(getKey(), "data", entrydata.getData());
        clientViewProxy.setEntryProperty(getKey(), "fmtinfo", entrydata.getFmtInfo());
        // 分录真实绑定值后默认不选中分录
        selectRows(-1);
        // The flex metadata covers only the flex properties used by the rows of this page.
        flexmeta = getFlexInfo(entrydata.getDataEntitys());
        clientViewProxy.setEntryProperty(getKey(), "flexMeta", flexmeta);

        // Shared by every flex field's afterGridBindData, so their partial metadata is sent
        // together in one setPartialFlexMeta call, and only when some was added.
        PartialFlexMeta partialFlexMeta = new PartialFlexMeta();
        // 分录字段有附加处理的，进行处理
        for (FieldEdit ctl : fieldEdits) {
            // 弹性域字段绑定后处理
            if (ctl instanceof FlexEdit) {
                DynamicObject dataEntity = (DynamicObject)(bctx != null ? bctx.getDataEntity() : getModel().getDataEntity());
                GridFlexBindDataEvent event = new GridFlexBindDataEvent(this, ctl.getKey(), dataEntity);
                event.setClientData(entrydata);
                event.setPartialFlex(partialFlexMeta);
                ((FlexEdit)ctl).getFlexBasedataService().afterGridBindData(event);
            } else if (ctl instanceof DateTimeEdit) {
                DateTimeEdit dateTimeEdit = (DateTimeEdit)ctl;
                dateTimeEdit.updateDateTimeRangeMeta();
            } else if (ctl instanceof ExchangeRateEdit) {
                // 自动注册汇率的插件
                ExchangeRateEdit exchangeRateEdit = (ExchangeRateEdit)ctl;
                // The exchange rate plugin registration is requested once per exchange rate field
                // on each page bind.
                ExchangeRateEdit.autoRegisterExchangeRatePlugin(getModel(), getView());
            }
        }
        if (!partialFlexMeta.getFlexMeta().isEmpty()) {
            this.clientViewProxy.invokeControlMethod(this.key, "setPartialFlexMeta", partialFlexMeta.getFlexMeta());
        }
        // Totals are queued only after the new rows and formats are in place.
        summary();

        // 重新读取了数据，需要重新设置前端的排序和过滤
        resetWebFilterAndSort();
    }

    /**
     * 取得当前控件中的数据。
     *
     * @return 返回分录数据。
     */
    @SdkInternal
    public EntryData getEntryData() {
        // Works out the page slice and hands it to the seven-argument getEntryData, after setting
        // the maximum page size to 5000. With 23 filtered rows, 10 rows per page and current page
        // 3: the page count is 2 plus 1 for the remainder, so 3; startIndex is 20; endIndex is
        // min(20 + getPageRow(), 23), which is 23 when getPageRow() gives 10.
        AbstractGrid.GridState entryState = getEntryState();
        entryState.setMaxPageSize(5000);
        int startIndex = 0;
        int endIndex = 0;
        int rowCount = getRowCount();
        int pageCount = 0;

        // 取得当前页数据
        // 区分是否分页
        Boolean needPaged = this.isNeedPaged();
        if (needPaged) {
            // 服务端计算出总页数
            pageCount = (rowCount / entryState.getPageRows())
                + (((rowCount % entryState.getPageRows()) > 0) ? 1 : 0);
            // Zero rows still give one page, so the page index correction below has a valid upper
            // bound.
            if (pageCount == 0) {
                pageCount = 1;
            }
            // 修正当前页小于1
            if (entryState.getCurrentPageIndex() < 1) {
                entryState.setCurrentPageIndex(1);
            }
            // 修正当前页大于最大页时
            else if (entryState.getCurrentPageIndex() > pageCount) {
                entryState.setCurrentPageIndex(pageCount);
            }

            startIndex = (entryState.getCurrentPageIndex() - 1)
                * entryState.getPageRows();
            int pageRowCount = Math.min(startIndex + getPageRow(), rowCount);
            endIndex = pageRowCount;
        } else {
            endIndex = rowCount;
        }
        // 根据分页数据获取绑定的数据

        return getEntryData(rowCount, startIndex, endIndex, pageCount, entryState.getPageRows(),
            needPaged ? entryState.getCurrentPageIndex() : 1, needPaged);
    }

    /**
     * 获取指定起始结束行和分页信息的分录数据。
     *
     * @param rowCount 总数量
     * @param startIndex 起始行号
     * @param endIndex 结束行号
     * @param pageCount 总页数
     * @param pageRows 每页显示的数量
     * @param currPageIndex 当前页序号
     * @param needPaged 是否分页
     * @return 返回指定起始结束行和分页信息的分录数据。
     * @sdk.internal
     */
    @SdkInternal
    public EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows,
        int currPageIndex, Boolean needPaged) {
        // Loads rows startIndex up to endIndex, raises the Initialized form rules on them,
        // converts each to a row array with one format provider and packs the paging fields the
        // client reads. Bind-data listeners may change the data map or ask for the rows to be
        // rebuilt; in that case the format info is recomputed from the loaded entities rather than
        // taken from the provider.
        java.util.List<RowDataEntity> objs = new ArrayList<>(10);
        java.util.List<Object> rows = new ArrayList<>(10);
        DynamicObject[] dataEntitys = getEntryDataEntities(startIndex, endIndex);
        NumberFormatProvider formatProvider = null;

        // An empty slice leaves rows empty and formatProvider null, so the format info is then
        // built by getFmtInfo.
        if (dataEntitys != null && dataEntitys.length > 0) {
            IDataEntityType entityType = dataEntitys[0].getDataEntityType();
            boolean filterAndSortModel = getModel().isFilterAndSortModel(entryKey);
            // Bounded by both the requested span and the returned array, so a shorter array than
            // requested is not overrun.
            for (int rowIndex = 0; rowIndex < endIndex - startIndex && rowIndex < dataEntitys.length; rowIndex++) {
                DynamicObject dataEntity = dataEntitys[rowIndex];
                // In filter-and-sort mode the returned rows are not contiguous, so a row's index
                // comes from its 1-based seq: seq 8 gives index 7. Otherwise the index is the page
                // start plus the position, e.g. 20 + 2 = 22.
                if (filterAndSortModel) {
                    objs.add(new RowDataEntity(dataEntity.getInt(KEY_ENTRY_SEQ) - 1, dataEntitys[rowIndex]));
                } else {
                    objs.add(new RowDataEntity(rowIndex + startIndex, dataEntitys[rowIndex]));
                }
            }

            // 触发规则引擎
            RuleContainer<FormRuleExecuteContext> ruleContaiber =
                (RuleContainer)view.getService(RuleContainer.class);
            // Rules run before the rows are converted, so values and states set by Initialized
            // rules appear in the bound data.
            ruleContaiber.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType),
                new FormRuleExecuteContext(view));

            // 重置格式化器
            formatProvider = getNumberFormatProvider(dataEntitys, startIndex);
            rows = loadRows(entityType, objs, formatProvider);

        }
        // 设置绑定的数据
        Map<String, Object> data = new HashMap<>();
        data.put("rowcount", rowCount);
        data.put("rows", rows);
        data.put("pagerows", pageRows);
        data.put("pageindex", currPageIndex);
        data.put("isSplitPage", needPaged);
        // phide is true exactly when the entry is not paged.
        data.put("phide", needPaged ? false : true);
        data.put("pagecount", pageCount);
        data.put("datacount", rowCount);
        data.put("dataindex", getDataIndex());
        EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
        // Without a table cache the page helper adjusts the data map using the model's entry page
        // info.
        if (!getModel().useTableCache()) {
            new EntryGridPageHelper().ensureEntryData(data, entryInfo);
        }
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, objs, data, startIndex);
        // 触发监听器
        fireBindEntryGridDataEvent(e);
        // A listener that changed the row entities sets reload, and the rows are rebuilt from the
        // same objs list with the same provider; an empty list yields an empty row list.
        if (e.isReloadRows()) {
            data.put("rows", objs.size() > 0 ? loadRows(objs.get(0).getDataEntity().getDataEntityType(),
                objs, formatProvider) : new ArrayList<>(0));
        }
        IDataEntityProperty property = this.getModel().getProperty(getEntryKey());
        // For a sub entry, pr carries the current row index of the parent entry, the row whose
        // children this grid shows.
        if (property instanceof SubEntryProp) {
            data.put("pr", this.getModel().getEntryCurrentRowIndex(property.getParent().getName()));
        }

        // 事件要求重新加载行时，需要按实际绑定的行重新获取格式化信息
        Map<String, Object> fmtInfo;
        // The provider's maps are reused only when rows were not reloaded; otherwise a fresh
        // provider is built over the loaded entities.
        if (formatProvider != null && !e.isReloadRows()) {
            fmtInfo = new HashMap<>(6);
            fmtInfo.put(COLFMT, formatProvider.getColfmt());
            fmtInfo.put(CURRENCYFMT, formatProvider.getCurrencyfmt());
            fmtInfo.put(UNITFMT, formatProvider.getUnitfmt());
            fmtInfo.put("timezonefmt", formatProvider.getTimeZoneFmt());
        } else {
            fmtInfo = getFmtInfo(dataEntitys, startIndex);
        }
        // The page count is read back from the data map, so a value a listener put there is what
        // EntryData reports.
        return new EntryData(getEntryKey(), startIndex, endIndex,
            (Integer)data.get("pagecount"), dataEntitys, data, fmtInfo);
    }

    /**
     * 加载rows
     *
     * @param entityType 实体类型
     * @param objs 行数据
     * @param formatProvider format provider
     * @return 行绑定数据
     */
    private java.util.List<Object> loadRows(IDataEntityType entityType, java.util.List<RowDataEntity> objs,
        NumberFormatProvider formatProvider) {
        // Publishes formatProvider in the model context under a key unique to this grid, so
        // getRowBindValue, which only receives a BindingContext, can read the per-row formats; the
        // variable is removed once all rows are converted. The rows are copied first because
        // preLoadFlexValue empties the list it gets.
        java.util.List<RowDataEntity> objects = new ArrayList<>(objs);
        FlexValueFormatter flexValueFormatter = preLoadFlexValue(objects);
        java.util.List<Object> rows = new ArrayList<>(10);
        String fmtProviderKey = String.format("MVC_ENTRYGRIDFMTPROVIDER_%s", this.getKey());
        getModel().putContextVariable(fmtProviderKey, formatProvider);
        for (RowDataEntity obj : objs) {
            // Each row context carries its absolute row index, the last bound context as parent
            // and the shared flex formatter holding the preloaded values.
            BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex(), bctx, flexValueFormatter);
            java.util.List<Object> rowBindValue = getRowBindValue(bindCtx);
            rows.add(rowBindValue);
        }
        // 移除一次性的提供者
        getModel().removeContextVariable(fmtProviderKey);
        return rows;
    }

    /**
     * Scratch buffers of preLoadFlexValue: filled with one batch, passed to the preload and
     * emptied before the next batch.
     */
    private DynamicObjectCollection dataEntities = new DynamicObjectCollection();
    private ArrayList<RowDataEntity> data = new ArrayList<>();
    /**
     * Batch size for preloading flex values: 25000 rows are preloaded in batches of 10000, 10000
     * and 5000.
     */
    private static final int preFlexValueSize = 10000;


    /**
     * Collects the distinct flex properties among the grid's controls and, when there are any,
     * feeds the rows to the formatter's cache batch by batch. Each batch takes the first count
     * rows of the list and then removes them, so the list shrinks and index 0 starts the next
     * batch. Without flex fields the formatter is returned with nothing preloaded and the list
     * untouched.
     */
    private FlexValueFormatter preLoadFlexValue(java.util.List<RowDataEntity> objects) {
        // 如果当前实体不存在弹性域字段，则无需缓存
        java.util.List<FlexProp> flexProps = new ArrayList<>(10);
        // 构建一个弹性域格式化工具类
        FlexValueFormatter flexValueFormatter = new FlexValueFormatter();
        // 验证当前实体是否包含弹性域字段
        for (Control ctl : getControls()) {
            if (ctl instanceof FlexEdit && !flexProps.contains(((FlexEdit)ctl).getProperty())) {
                FlexProp flexProp = (FlexProp)((FlexEdit)ctl).getProperty();
                flexProps.add(flexProp);
            }
        }

        if (!CollectionUtils.isEmpty(flexProps)) {
            // 每 preFlexValueSize 条预缓存一下弹性域字段的值
            int count = preFlexValueSize;
            int size = objects.size();
            int total = size / preFlexValueSize;
            if (size % preFlexValueSize != 0) {
                total++;
            }
            for (int i = 0; i < total; i++) {
                // Only the last batch can be short: the size minus the rows already taken.
                if (i == total - 1) {
                    count = size - (total - 1) * preFlexValueSize;
                }
                for (int j = 0; j < count; j++) {
                    data.add(objects.get(j));
                    dataEntities.add(objects.get(j).getDataEntity());
                }
                if (!CollectionUtils.isEmpty(dataEntities)) {
                    flexValueFormatter.preLoadFlexValueToCache(flexProps, dataEntities);
                }
                objects.removeAll(data);
                data.clear();
                dataEntities.removeAll(dataEntities);
            }
        }
        return flexValueFormatter;
    }

    /**
     * Calls splitShow on every flex field, unless the page cache flag written by flexSplitChange
     * for this grid is set.
     */
    private void handleFlexSplit(java.util.List<FieldEdit> fieldEdits) {
        String cacheKey = String.format("%s_%s", this.getKey(), FLEX_SPLIT_CHANGE);
        if (STR_TRUE.equals(this.getView().getPageCache().get(cacheKey))) {
            return;
        }
        for (FieldEdit ctl : fieldEdits) {
            if (ctl instanceof FlexEdit) {
                ((FlexEdit)ctl).splitShow();
            }
        }
    }

    /**
     * Returns the row count after any model-side filter, the count paging is based on. A grid
     * without an entry key fails with a business exception instead of querying the model.
     */
    protected int getRowCount() {
        IDataModel model = (IDataModel)view.getService(IDataModel.class);
        if (getEntryKey() == null) {
            throw new KDBizException(BosErrorCode.bOS, ResManager.loadKDString(
                "移动表单中配置的单据体未关联单据体。", "EntryGrid_0", BOS_FORM_METADATA, new Object[0]));
        }
        return model.getFilterEntryRowCount(getEntryKey());
    }

    // 计算合计时需要加载所有行
    private boolean loadAllEntryRowsInFilter = false;

    /**
     * Fetches rows in [startIndex, endIndex). calculateSum sets loadAllEntryRowsInFilter while it
     * runs, which switches this from the filtered rows to all rows of the entry.
     */
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
        IDataModel model = (IDataModel)view.getService(IDataModel.class);
        if (loadAllEntryRowsInFilter) {
            return model.getEntryEntity(getEntryKey(), startIndex, endIndex);
        } else {
            return model.getFilterEntryRows(getEntryKey(), startIndex, endIndex);
        }
    }

    /**
     * Same as summary(false).
     */
    @SdkInternal
    public void summary() {
        summary(false);
    }

    /**
     * Queues each decimal field of this entry that has a summary setting for the next lazy summary
     * pass; with isChangedRow under an active client filter nothing is queued, so moving between
     * rows keeps the filtered totals. Independently of that, the cached totals are emptied
     * whenever some field has a summary setting, so the lazy pass recomputes them from the rows.
     */
    @SdkInternal
    public void summary(boolean isChangedRow) {
        for (Control control : getFieldEdits()) {
            if (!(control instanceof DecimalEdit)) {
                continue;
            }
            // 过滤模式下，切换行触发合计不影响汇总
            if (isChangedRow && isClientEntryFilterChanged()) {
                continue;
            }
            setAmountTotalFloatButtomData(control.getKey());
        }
        if (existSummaryField()) {
            clearAllSummaryCache();
        }
    }

    /**
     * True as soon as one decimal field of this entry has a summary type or a summary target
     * field.
     */
    private boolean existSummaryField() {
        for (Control control : getFieldEdits()) {
            if (!(control instanceof DecimalEdit)) {
                continue;
            }
            if (!getSummaryInfo(control.getKey()).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fields without a summary setting are ignored; others are added to lazySummaryFields and the
     * grid is registered with the client proxy for a lazy summary, where postLazySummaryAction
     * computes the values.
     */
    public void setAmountTotalFloatButtomData(String amountKey) {
        if (getSummaryInfo(amountKey).isEmpty()) {
            return;
        }
        addLazySummaryCtl(amountKey);
        IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
        proxy.addLazySummaryGrid(getKey());
    }

    /**
     * Describes how a field is totaled: SET_FLOAT_BOTTOM holds the summary type when it is sum,
     * max, min, average or count, and SUMMARY_FIELD holds the target field when the property sums
     * into a field the model has. An empty map means no total, which is also what non-decimal
     * controls and fields of other entries get.
     */
    private Map<String, String> getSummaryInfo(String amountKey) {
        Map<String, String> summaryMap = new HashMap<>();
        Control control = getView().getControl(amountKey);
        if (!(control instanceof DecimalEdit)) {
            return summaryMap;
        }
        DecimalEdit decimalEdit = (DecimalEdit)control;
        // 不属于当前分录的字段不合计
        if (!entryKey.equals(((DecimalEdit)control).getEntryKey())) {
            return summaryMap;
        }
        if (decimalEdit.getSummary() == SummaryType.SUM.getValue()
            || decimalEdit.getSummary() == SummaryType.MAX.getValue()
            || decimalEdit.getSummary() == SummaryType.MIN.getValue()
            || decimalEdit.getSummary() == SummaryType.AVG.getValue()
            || decimalEdit.getSummary() == SummaryType.COUNT.getValue()) {
            summaryMap.put(SET_FLOAT_BOTTOM, String.valueOf(decimalEdit.getSummary()));
        }
        if (decimalEdit.getProperty() != null && decimalEdit.getProperty() instanceof DecimalProp) {
            SummaryToField summaryToField = ((DecimalProp)decimalEdit.getProperty()).getSummaryToField();
            if (summaryToField != null && summaryToField.getSumType() == SummaryType.SUM.getValue()
                && StringUtils.isNotBlank(summaryToField.getFieldKey())) {
                String fieldKey = summaryToField.getFieldKey();
                if (StringUtils.isNotBlank(fieldKey) && getModel().getProperty(fieldKey) != null) {
                    summaryMap.put(SUMMARY_FIELD, fieldKey);
                }
            }
        }
        return summaryMap;
    }

    /**
     * Reads the cached totals from the page cache. JSON parsing yields whatever number types the
     * serializer chose, so each non-null value that is not a BigDecimal is converted with
     * toBigDecimal; null values stay null, and a missing cache gives an empty map.
     */
    private Map<String, BigDecimal> getTotalCache() {
        String gridSummary = getView().getPageCache().get(getGridSummaryKey());
        Map<String, BigDecimal> gridSummaryMap = new HashMap<>();
        if (gridSummary != null) {
            gridSummaryMap = (Map)SerializationUtils.fromJsonString(gridSummary, Map.class);
            for (Map.Entry<String, BigDecimal> keyValue : gridSummaryMap.entrySet()) {
                boolean isBigDecimal = keyValue.getValue() instanceof BigDecimal;
                if (!isBigDecimal) {
                    if (keyValue.getValue() != null) {
                        Object value = keyValue.getValue();
                        keyValue.setValue(toBigDecimal(value));
                    }
                }
            }
        }
        return gridSummaryMap;
    }

    /**
     * Converts a cell or cached value for summation: null and empty strings give zero. Float and
     * Double go through their decimal string, so 0.1f becomes 0.1 rather than its binary
     * expansion; other numbers go through doubleValue, and any other object through its string,
     * which throws NumberFormatException when it is not numeric.
     */
    private BigDecimal toBigDecimal(Object o) {
        if (o == null) {
            return BigDecimal.ZERO;
        }
        if (o instanceof String) {
            if (StringUtils.isEmpty(o.toString())) {
                return BigDecimal.ZERO;
            }
        }
        if (o instanceof BigDecimal) {
            return (BigDecimal)o;
        }
        if (o instanceof Number) {
            if (o instanceof Float) {
                return new BigDecimal(Float.toString((Float)o));
            }
            if (o instanceof Double) {
                return new BigDecimal(Double.toString((Double)o));
            }
            return BigDecimal.valueOf(((Number)o).doubleValue());
        }
        return new BigDecimal(o.toString());
    }

    /**
     * Computes and sends the footer totals of the queued fields. Fields with a cached total are
     * sent from the cache; the rest are computed together by calculateSum, and if it gives up
     * their values are cleared, so the client gets empty totals. New totals go back into the page
     * cache unless isCalcAllSummary is set, and the queue is emptied at the end.
     */
    @SdkInternal
    public void postLazySummaryAction() {
        Set<String> ctlKeys = lazySummaryFields;
        if (ctlKeys.isEmpty()) {
            return;
        }
        // With intervened totals the model receives the queued keys joined into one string, and
        // the queue is left as is.
        if (isInterveneTotal()) {
            getModel().totalEntriesByCondition(lazySummaryFields.toString(), null);
            return;
        }
        Map<String, BigDecimal> gridSummaryMap = new HashMap<>();
        // In calc-all mode the cache is not read, so every queued field goes to calculateSum.
        if (!isCalcAllSummary) {
            gridSummaryMap = getTotalCache();
        }
        Set<EntrySummary> gridSummarySet = new HashSet<>(16);
        for (String amountKey : ctlKeys) {
            Control control = getView().getControl(amountKey);
            if (!(control instanceof DecimalEdit)) {
                continue;
            }
            String controlPropName = ((DecimalEdit)control).getControlPropName();
            Map<String, String> summaryInfo = getSummaryInfo(amountKey);

            EntrySummary entrySummary = new EntrySummary();
            entrySummary.setSummary(summaryInfo.get(SET_FLOAT_BOTTOM) == null ? 0
                : Integer.parseInt(summaryInfo.get(SET_FLOAT_BOTTOM)));
            entrySummary.setKey(amountKey);
            entrySummary.setAmountFieldKey(((DecimalEdit)control).getFieldKey());
            entrySummary.setCurrencyKey(controlPropName);
            // The currency object is read from the model only when the field names a currency
            // property and the entry has rows.
            if (StringUtils.isNotBlank(controlPropName) && getModel().getEntryRowCount(entryKey) > 0) {
                entrySummary.setControlDynObj((DynamicObject)getModel().getValue(controlPropName));
            }
            // A cached field is sent at once with its cached sum and footer value and is not
            // recomputed.
            if (gridSummaryMap.containsKey(amountKey)) {
                entrySummary.setSumValue(gridSummaryMap.get(amountKey));
                entrySummary.setFloatButtomSumValue(gridSummaryMap.get(getButtomSummaryKey(amountKey)));
                callClientAction(amountKey, entrySummary);
            } else {
                gridSummarySet.add(entrySummary);
            }
        }
        // True when the sums were computed; false when the entry has no rows, is split beyond its
        // page size, or a row fetch fails or returns nothing.
        boolean isGiveUpFlag = calculateSum(gridSummarySet);
        for (EntrySummary entrySummary : gridSummarySet) {
            if (!isGiveUpFlag) {
                entrySummary.setFloatButtomSumValue(null);
                entrySummary.setSumValue(null);
            }
            String amountKey = entrySummary.getKey();
            callClientAction(amountKey, entrySummary);
            // Only computed sums are cached, together with the footer value under the field's
            // .buttom key.
            if (!isCalcAllSummary && entrySummary.getSumValue() != null) {
                gridSummaryMap.put(amountKey, entrySummary.getSumValue());
                gridSummaryMap.put(getButtomSummaryKey(amountKey), entrySummary.getFloatButtomSumValue());
            }
        }
        if (!isCalcAllSummary) {
            getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(gridSummaryMap));
        }
        clearLazySummaryCtl();
    }

    /**
     * See {@link #onBatchAmountChange}
     */
    @SdkInternal
    @Deprecated
    public void onAmountChange(String fieldKey, BigDecimal oldValue, BigDecimal newValue) {
        // Wraps the single old and new value into a one-element list for onBatchAmountChange.
        java.util.List<Tuple<BigDecimal, BigDecimal>> valueList = new ArrayList<>(1);
        valueList.add(new Tuple(oldValue, newValue));
        onBatchAmountChange(fieldKey, valueList);
    }

    /**
     * Updates a cached total in place after cell values changed, each tuple holding an old and a
     * new value. The field is queued first, so when there is no cached total, or the footer value
     * cannot be updated in place, it stays queued and postLazySummaryAction recomputes it from the
     * rows. Only a successful update removes it from the queue and rewrites the cache.
     */
    @SdkInternal
    public void onBatchAmountChange(String fieldKey, java.util.List<Tuple<BigDecimal, BigDecimal>> valueList) {
        if (isInterveneTotal()) {
            getModel().totalEntriesByCondition(fieldKey, valueList);
            return;
        }
        DecimalEdit edit = (DecimalEdit)getView().getControl(fieldKey);
        if (getSummaryInfo(fieldKey).isEmpty()) {
            return;
        }

        if (isCalcAllSummary) {
            setAmountTotalFloatButtomData(fieldKey);
            return;
        }
        DynamicObject currency = null;
        // An amount field without a currency property, or with no currency value, has its cached
        // total dropped, which forces a full recomputation.
        if (edit instanceof AmountEdit) {
            if (StringUtils.isBlank(edit.getControlPropName())) {
                // 未绑定币别清除汇总缓存
                clearSummaryCache(fieldKey);
            } else {
                currency = (DynamicObject)getModel().getValue(edit.getControlPropName());
                if (currency == null) {
                    clearSummaryCache(fieldKey);
                }
            }
        }
        setAmountTotalFloatButtomData(fieldKey);

        Map<String, BigDecimal> map = getTotalCache();
        if (CollectionUtils.isEmpty(map) || !map.containsKey(fieldKey)) {
            // 没有合计缓存
            return;
        } else {
            // 已经合计过，按新旧值增量计算
            // 1、计算合计
            // 2、根据合计方式在前台展示合计值，并且更新cache
            Map<String, String> summaryInfo = getSummaryInfo(fieldKey);
            int summaryType = summaryInfo.get(SET_FLOAT_BOTTOM) == null ? 0
                : Integer.parseInt(summaryInfo.get(SET_FLOAT_BOTTOM));
            BigDecimal sumValue = map.get(fieldKey) == null ? BigDecimal.ZERO : map.get(fieldKey);
            BigDecimal buttomSumValue = map.get(getButtomSummaryKey(fieldKey)) == null ? BigDecimal.ZERO
                : map.get(getButtomSummaryKey(fieldKey));

            // Worked sum example: cached sum 100 and footer 100, a change from 30 to 45 gives 115
            // for both. Pairs whose values compare equal are skipped, and null counts as zero.
            for (Tuple<BigDecimal, BigDecimal> value : valueList) {
                BigDecimal oldValue = (value.item1 == null ? BigDecimal.ZERO : (BigDecimal)value.item1);
                BigDecimal newValue = (value.item2 == null ? BigDecimal.ZERO : (BigDecimal)value.item2);
                if (oldValue.compareTo(newValue) == 0) {
                    continue;
                }
                sumValue = sumValue.add(newValue).subtract(oldValue);
                // Without a summary type or a cached footer value, the footer value becomes null
                // instead of being updated.
                if (summaryType != 0 && map.get(getButtomSummaryKey(fieldKey)) != null) {
                    buttomSumValue = getButtomSumValue(buttomSumValue, oldValue, newValue, summaryType);
                    // A null result stops the update: the field's cache entries are cleared and
                    // nothing is sent, leaving the queued field for a full recomputation.
                    if (buttomSumValue == null) {
                        // 无法增量计算最大/最小值，清除缓存，执行重算
                        clearSummaryCache(fieldKey);
                        return;
                    }
                } else {
                    buttomSumValue = null;
                }
            }
            EntrySummary entrySummary = new EntrySummary();
            entrySummary.setSummary(summaryType);
            entrySummary.setControlDynObj(currency);
            entrySummary.setSumValue(sumValue);
            entrySummary.setFloatButtomSumValue(buttomSumValue);

            // 更新cache
            map.put(fieldKey, sumValue);
            map.put(getButtomSummaryKey(fieldKey), buttomSumValue);

            callClientAction(fieldKey, entrySummary);
            removeLazySummaryCtl(fieldKey);
            getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
        }
    }

    /**
     * Updates a footer value for one change. Types 1 and 4 add the difference. For type 2 a new
     * value at or above the current max becomes the max, e.g. max 50 and new 60 give 60; for type
     * 3 a new value at or below the current min becomes the min. Type 5 returns the current
     * filtered row count, and every other outcome returns null, which makes the caller clear the
     * cache.
     */
    private BigDecimal getButtomSumValue(BigDecimal buttomSumValue, BigDecimal oldValue, BigDecimal newValue,
        int summaryType) {
        switch (summaryType) {
            case 1:
            case 4:
                // 求和
                return buttomSumValue.add(newValue).subtract(oldValue);
            case 2:
                // 最大值
                // 新值不小于当前值直接更新返回
                if (buttomSumValue.compareTo(newValue) <= 0) {
                    return newValue;
                }
                // 当前最大值等于旧值则需要重算
                if (buttomSumValue.compareTo(oldValue) == 0) {
                    return null;
                }
                break;
            case 3:
                // 最小值
                // 新值不大于当前值直接更新返回
                if (buttomSumValue.compareTo(newValue) >= 0) {
                    return newValue;
                }
                // 当前值等于旧值则需要重算
                if (buttomSumValue.compareTo(oldValue) == 0) {
                    return null;
                }
                break;
            case 5:
                // 计数
                return new BigDecimal(getRowCount());
            default:
                return null;
        }
        return null;
    }

    /**
     * Removes the field's sum and its .buttom footer entry from the cached map; nothing is written
     * when no cache exists yet.
     */
    @SdkInternal
    public void clearSummaryCache(String fieldKey) {
        String gridSummary = getView().getPageCache().get(getGridSummaryKey());
        if (gridSummary != null) {
            Map<String, BigDecimal> map = (Map)SerializationUtils.fromJsonString(gridSummary, Map.class);
            map.remove(fieldKey);
            map.remove(getButtomSummaryKey(fieldKey));

            getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
        }
    }

    /**
     * Page cache key of this grid's cached totals, e.g. grid key "entryentity" gives
     * "entryentity.gridsummary".
     */
    protected String getGridSummaryKey() {
        return getKey() + ".gridsummary";
    }

    /**
     * Key of a field's footer value in the cached map, e.g. "amount" gives "amount.buttom".
     */
    protected String getButtomSummaryKey(String summaryKey) {
        return summaryKey + ".buttom";
    }

    /**
     * Writes an empty map rather than removing the key, so later reads find no cached field.
     */
    private void clearAllSummaryCache() {
        Map<String, BigDecimal> map = new HashMap<>();
        getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
    }

    /**
     * 计算合计值。金额字段的币别不一致或为空时，放弃底部合计。
     *
     * @param entrySummarys 待计算的合计信息
     * @return 是否计算成功
     */
    private Boolean calculateSum(Set<EntrySummary> entrySummarys) {
        // Computes for every pending summary the sum over all rows read into sumValue and the
        // footer value by summary type into floatButtomSumValue. Rows are read in batches of the
        // model's entry page size: with 250 rows and a page size of 100 the fetches cover rows 0
        // to 100, 100 to 200 and 200 to 250. An amount field whose counted rows carry more than
        // one currency number, or a row without one, ends with a null footer value.
        Set<String> giveUpSummarySet = new HashSet<>();

        int count = getModel().getEntryRowCount(getEntryKey());

        // Checked before loadAllEntryRowsInFilter is set, so this early return leaves the flag
        // untouched.
        if (exceedEntryRowCount()) {
            return Boolean.FALSE;
        }

        DynamicObject[] entryDatas = new DynamicObject[0];
        AbstractGrid.GridState entryState = getEntryState();
        int startIndex = 0;

        boolean serverFilterModle = isServerFilterModle();
        // When totals follow the client filter on a paged entry whose rows are not all loaded,
        // only the current page is summed, read from the filtered rows, and count becomes that
        // page's length.
        if (!serverFilterModle && isSumWithFilter() && isNeedPaged()) {
            boolean isBatchLoadEntryRows = false;
            // 分录数据未全部加载时，按当前页加载
            if (count <= getModel().getEntryPageSize()) {
                DynamicObjectCollection entryEntity = getModel().getEntryEntity(getEntryKey());
                if (count > entryEntity.size()) {
                    isBatchLoadEntryRows = true;
                }
            }

            if (isBatchLoadEntryRows) {
                startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
                int endIndex = Math.min(startIndex + getPageRow(), getRowCount());
                endIndex = Math.max(startIndex, endIndex);
                try {
                    entryDatas = getEntryDataEntities(startIndex, endIndex);
                } catch (Exception ex) {
                    log.info("合计计算，获取分录数不正常" + ex.getMessage());
                    return Boolean.FALSE;
                }
                count = entryDatas.length;
            }
        }

        // From here getEntryDataEntities returns unfiltered rows, so the batch fetches below read
        // the whole entry; each return path below resets the flag.
        loadAllEntryRowsInFilter = true;
        // Row keys of the rows passing the model filter; in filter-and-sort mode only rows whose
        // index appears here count towards the footer value.
        java.util.List<Integer> filterRkList = getFilterRkList();

        Map<String, Set<String>> currencyMap = new HashMap<>(16);
        Map<String, Object> entryFilter = getEntryState().getEntryFilter();
        int pageSize = getModel().getEntryPageSize();
        int start = 0;
        for (int i = 0; i < count; i++, start++) {
            // start is the position inside the current batch; when it passes the batch end the
            // next batch is fetched from row i and start restarts at 0. An empty batch ends the
            // calculation as failed.
            if (start >= entryDatas.length) {
                try {
                    entryDatas = getEntryDataEntities(i, i + Math.min(pageSize, count - i));
                } catch (Exception ex) {
                    log.info("合计计算，获取分录数不正常" + ex.getMessage());
                    loadAllEntryRowsInFilter = false;
                    return Boolean.FALSE;
                }
                if (entryDatas.length == 0) {
                    loadAllEntryRowsInFilter = false;
                    return Boolean.FALSE;
                }
                start = 0;
            }
            for (EntrySummary entrySummary : entrySummarys) {
                BigDecimal value = toBigDecimal(entryDatas[start].get(entrySummary.getAmountFieldKey()));
                if (value == null) {
                    value = BigDecimal.ZERO;
                }
                Control control = getView().getControl(entrySummary.getAmountFieldKey());
                // 金额字段按币别判断：币别不一致或为空时放弃底部合计
                if (control instanceof AmountEdit
                    && ((EntityType)getModel().getDataEntityType().getAllEntities().get(getEntryKey()))
                    .getProperty(entrySummary.getCurrencyKey()) != null) {
                    if (isCountFloatButtomSumValue(i, filterRkList)) {
                        DynamicObject curDynamicObj = (DynamicObject)entryDatas[start].get(entrySummary.getCurrencyKey());
                        if (curDynamicObj != null && curDynamicObj.get(NUMBER) != null) {
                            Set<String> currency = currencyMap.get(entrySummary.getAmountFieldKey());
                            if (currency == null) {
                                currency = new HashSet<>(16);
                            }
                            currency.add(curDynamicObj.get(NUMBER).toString());
                            currencyMap.put(entrySummary.getAmountFieldKey(), currency);
                            if (currency.size() > 1) {
                                giveUpSummarySet.add(entrySummary.getAmountFieldKey());
                            }
                        } else {
                            giveUpSummarySet.add(entrySummary.getAmountFieldKey());
                        }
                    }
                }

                // sumValue adds every row read, whatever the filters; only the footer value below
                // follows them.
                if (entrySummary.getSumValue() == null) {
                    entrySummary.setSumValue(value);
                } else {
                    entrySummary.setSumValue(entrySummary.getSumValue().add(value));
                }
                // Under an active client filter only rows whose index the client reported as
                // visible reach the footer value.
                if (serverFilterModle || !isClientEntryFilterChanged()
                    || ((java.util.List<Integer>)entryFilter.get("filterRowIndexs")).contains(i)) {
                    calculateFloatButtomSumValue(filterRkList, i, entrySummary, value);
                }
            }

            // Applied after each row, so a field given up earlier stays null even though
            // calculateFloatButtomSumValue seeds it again from the next counted row.
            for (EntrySummary entrySummary : entrySummarys) {
                if (giveUpSummarySet.contains(entrySummary.getAmountFieldKey())) {
                    entrySummary.setFloatButtomSumValue(null);
                }
            }
        }
        loadAllEntryRowsInFilter = false;
        return Boolean.TRUE;
    }

    /**
     * Adds one row's value into the footer value by summary type; uncounted rows and summary type
     * NOT are skipped, and the first counted value seeds it. For a max, the values 5, 9 and 7 give
     * 5, 9 and 9; types 1 and 4 add, type 3 keeps the smaller, and other types keep the seed.
     */
    private void calculateFloatButtomSumValue(java.util.List<Integer> filterRkList, int i, EntrySummary entrySummary,
        BigDecimal value) {
        if (!isCountFloatButtomSumValue(i, filterRkList)) {
            return;
        }
        if (entrySummary.getSummary() == SummaryType.NOT.getValue()) {
            return;
        }
        if (entrySummary.getFloatButtomSumValue() == null) {
            entrySummary.setFloatButtomSumValue(value);
            return;
        }
        // 根据合计方式计算底部合计值
        switch (entrySummary.getSummary()) {
            case 1:
            case 4:
                // 求和
                entrySummary.setFloatButtomSumValue(entrySummary.getFloatButtomSumValue().add(value));
                break;
            case 2:
                // 最大值
                if (entrySummary.getFloatButtomSumValue().compareTo(value) < 0) {
                    entrySummary.setFloatButtomSumValue(value);
                }
                break;
            case 3:
                // 最小值
                if (entrySummary.getFloatButtomSumValue().compareTo(value) > 0) {
                    entrySummary.setFloatButtomSumValue(value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Outside filter-and-sort mode every row counts; inside it only rows whose index is in the
     * filtered key list, and none when that list is null.
     */
    private boolean isCountFloatButtomSumValue(int rowIndex, java.util.List<Integer> filterRkList) {
        if (getModel().isFilterAndSortModel(entryKey)) {
            if (filterRkList == null || !filterRkList.contains(rowIndex)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the unfiltered row count of the entry and the split page state of the model's data
     * entity.
     */
    private boolean exceedEntryRowCount() {
        int count = getModel().getEntryRowCount(entryKey);
        // 无数据，或分录超过分页大小且分批加载时，不计算合计
        if (count <= 0 || (count > getModel().getEntryPageSize()
            && getModel().getDataEntity().getDataEntityState().isSplitPage())) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;

    }

    /**
     * Maps column names to positions in each row array: rk 0, seq 1, id 2, pid 3, then each
     * non-flat field and each operation column in getControls order, then l, s, vi and cprop. Two
     * fields and one operation column take 4, 5 and 6, giving l 7, s 8, vi 9 and cprop 10. The map
     * is built once and reused, so controls added later are not indexed.
     */
    @KSMethod
    public Map<String, Integer> getDataIndex() {
        if (dataIndex != null) {
            return dataIndex;
        }
        dataIndex = new HashMap<>();
        dataIndex.put("rk", 0);
        dataIndex.put(KEY_ENTRY_SEQ, 1);
        dataIndex.put("id", 2);
        dataIndex.put("pid", 3);
        int i = 4;
        for (Control ctl : getControls()) {
            if (ctl instanceof FieldEdit) {
                FieldEdit edit = (FieldEdit)ctl;
                if (edit.isFlatField()) {
                    continue;
                }
                dataIndex.put(edit.getKey(), i);
                i++;
            } else if (ctl instanceof OperationColumn) {
                dataIndex.put(ctl.getKey(), i);
                i++;
            }
        }
        dataIndex.put("l", i);
        dataIndex.put("s", i + 1);
        dataIndex.put("vi", i + 2);
        dataIndex.put("cprop", i + 3);
        return dataIndex;
    }

    /**
     * Collects the field editors of this grid in item order, descending into containers but not
     * into sub entry grids, whose fields belong to those grids; a new list is built on each call.
     */
    @KSMethod
    public java.util.List<FieldEdit> getFieldEdits() {
        java.util.List<FieldEdit> fieldEdits = new ArrayList<>();
        addFieldEditToList(fieldEdits, getItems());
        return fieldEdits;
    }

    private void addFieldEditToList(java.util.List<FieldEdit> fieldEdits, java.util.List<Control> items) {
        for (Control c : items) {
            if (c instanceof Container) {
                if (c instanceof SubEntryGrid) {
                    continue;
                }
                addFieldEditToList(fieldEdits, ((Container)c).getItems());
            } else if (c instanceof FieldEdit) {
                fieldEdits.add((FieldEdit)c);
            }
        }
    }

    /**
     * Like getFieldEdits, but keeps every non-container control and adds operation columns whole
     * instead of descending into them; this order defines the column positions of getDataIndex and
     * getRowBindValue.
     */
    @KSMethod
    public java.util.List<Control> getControls() {
        java.util.List<Control> controls = new ArrayList<>();
        addControlsToList(controls, getItems());
        return controls;
    }

    private void addControlsToList(java.util.List<Control> controls, java.util.List<Control> items) {
        for (Control c : items) {
            if (c instanceof Container) {
                if (c instanceof SubEntryGrid) {
                    continue;
                }
                if (c instanceof OperationColumn) {
                    controls.add(c);
                    continue;
                }
                addControlsToList(controls, ((Container)c).getItems());
            } else if (c instanceof Control) {
                controls.add(c);
            }
        }
    }

    /**
     * 将一行中的控件值转换为前端使用的数据列表
     *
     * @param arg :
     * @return :
     */
    public java.util.List<Object> getRowBindValue(BindingContext arg) {
        // Builds one row array: row index, display number (index plus one), tree node values or
        // two nulls, one value per non-flat field or operation column, three empty maps for l, s
        // and vi, and the cprop map. Each value passes through the package data listeners and
        // desensitizing before it is added, and cprop gathers the row's formats, no-link keys,
        // disabled flag, combo options and exchange rate scales.
        java.util.List<Object> entryRow = new ArrayList<>();
        // 行数据依次为：行索引、序号、树形节点信息、各列值、扩展属性
        // 行索引
        entryRow.add(arg.getRowIndex());
        // 显示序号
        entryRow.add(arg.getRowIndex() + 1);
        // Tree entries add the primary key and parent id as strings plus the group node flag;
        // other entries add two nulls.
        if (arg.getDataEntity() != null && arg.getDataEntity() instanceof DynamicObject
            && arg.getEntityEntityType() != null && arg.getEntityEntityType() instanceof ITreeEntryType) {
            DynamicObject obj = (DynamicObject)arg.getDataEntity();
            entryRow.add("" + obj.getPkValue());
            entryRow.add("" + obj.get("pid"));
            entryRow.add(obj.get("isGroupNode"));
        } else {
            entryRow.add(null);
            entryRow.add(null);
        }
        java.util.List<String> noLinkKey = new ArrayList<>();
        boolean canSelectRow = true;
        Map<String, java.util.List<Object>> comboListMap = new HashMap<>(10);
        for (Control ctl : getControls()) {
            Object formatVal = null;
            java.util.List<OperationColItem> operationColItems = new ArrayList<>();
            if (ctl instanceof FieldEdit) {
                FieldEdit fldEdit = (FieldEdit)ctl;
                // Large text fields show the value of their <fieldKey>_tag field for this row and
                // fall back to the binding value when the tag is blank.
                if (fldEdit instanceof LargeTextOtherEdit) {
                    formatVal = view.getModel().getValue(fldEdit.getFieldKey() + "_tag", arg.getRowIndex());
                    if (StringUtils.isBlank(formatVal) && StringUtils.isNotBlank(fldEdit.getBindingValue(arg))) {
                        formatVal = fldEdit.getBindingValue(arg);
                    }
                } else {
                    formatVal = fldEdit.getBindingValue(arg);
                }
            } else if (ctl instanceof OperationColumn) {
                // 克隆一下 operationColItems
                for (OperationColItem operationColItem : ((OperationColumn)ctl).getOperationColItems()) {
                    OperationColItem newOperationColItem = new OperationColItem(operationColItem);
                    operationColItems.add(newOperationColItem);
                }
                formatVal = operationColItems;
            }
            PackageDataEvent packageDataEvent =
                new PackageDataEvent(ctl, (DynamicObject)arg.getDataEntity(), formatVal, arg.getRowIndex());
            // Listeners run before desensitizing, so masking applies to whatever value they leave
            // in the event.
            for (Consumer<PackageDataEvent> consumer : packageDataListeners) {
                consumer.accept(packageDataEvent);
            }
            if (ctl instanceof FieldEdit) {
                FieldEdit fldEdit = (FieldEdit)ctl;
                if (fldEdit.isDesensitizeField()) {
                    boolean isDesen = false;
                    boolean canShowDetail = false;
                    if (fldEdit.isDesensitized(arg)) {
                        // The masking strategy is read against the model's header entity.
                        String strategy = PrivacyCenterUtils.getDesensitizeStrategy(fldEdit.getDesenPropByEntry(),
                            "FORM", getModel().getDataEntity());

                        if (!"PLAINTEXT".equals(strategy)) {
                            // 查看明文
                            if ("CLICKVIEW".equals(strategy)) {
                                canShowDetail = true;
                            }
                            // Any strategy other than PLAINTEXT replaces the value with its masked
                            // form; CLICKVIEW also allows viewing the plaintext.
                            Object value = fldEdit.getDesensitizeValue(packageDataEvent.getFormatValue());
                            packageDataEvent.setFormatValue(value);
                            isDesen = true;
                        }
                    }
                    fldEdit.setDesensitizedState(arg, isDesen, canShowDetail);
                }
            }
            if (ctl instanceof OperationColumn) {
                entryRow.add(((OperationColumn)ctl).getBindingOperationColItems(operationColItems));
            } else if (ctl instanceof FieldEdit) {
                // Flat fields have no column, and the continue also skips collecting their event's
                // no-link keys, selectable flag and combo list.
                if (((FieldEdit)ctl).isFlatField()) {
                    continue;
                }
                entryRow.add(packageDataEvent.getFormatValue());
            }
            noLinkKey.addAll(packageDataEvent.getNoLinkKey());
            // One listener clearing the flag disables selection of the whole row.
            canSelectRow = canSelectRow && packageDataEvent.isCanSelectRow();
            if (packageDataEvent.getComboList() != null) {
                // Only the first combo list supplied for a control is kept.
                comboListMap.computeIfAbsent(ctl.getKey(), k -> packageDataEvent.getComboList());
            }
        }

        // l、s、vi 三列的占位值
        entryRow.add(new HashMap(0));
        entryRow.add(new HashMap(0));
        entryRow.add(new HashMap(0));

        Map<String, Object> cprop = new HashMap<>(16);
        // 获取已经处理好的格式化数据
        final String fmtProviderKey = String.format("MVC_ENTRYGRIDFMTPROVIDER_%s", this.getKey());
        NumberFormatProvider formatProvider = (NumberFormatProvider)getModel().getContextVariable(fmtProviderKey);
        if (formatProvider != null) {
            Map<String, Map<String, Object>> fmt = null;
            Map<Integer, Map<String, Map<String, Object>>> rowAllFmtInfo = formatProvider.getRowAllFmtInfo();
            if (!CollectionUtils.isEmpty(rowAllFmtInfo)) {
                fmt = rowAllFmtInfo.get(arg.getRowIndex());
                if (fmt != null) {
                    cprop.put(CONSTANT_FMTINFO, fmt);
                }
            }
        }
        if (!noLinkKey.isEmpty()) {
            cprop.put("nolink", noLinkKey);
        }
        if (!canSelectRow) {
            cprop.put("disabled", !canSelectRow);
        }
        Map<String, java.util.List<Object>> comboListItems = new HashMap<>(10);
        comboListMap.forEach((key, comboList) -> {
            // Entries that are not ComboItem are dropped; each item becomes [value, caption, image
            // key, visible, disabled].
            java.util.List<Object> listItems = comboList.stream().filter(item -> item instanceof ComboItem).map(
                item -> {
                    ComboItem colItem = (ComboItem)item;
                    return Arrays.asList(new Serializable[] {colItem.getValue(), colItem.getCaption(),
                        colItem.getImageKey(), colItem.isItemVisible(), colItem.isDisable()});
                }).collect(Collectors.toList());
            comboListItems.put(key, listItems);
            cprop.put("options", comboListItems);
        });

        // 汇率字段处理
        boolean hasExRateColumn = false;
        for (Control ctl : getControls()) {
            if (ctl instanceof ExchangeRateEdit) {
                hasExRateColumn = true;
                break;
            }
        }
        // 开启汇率精度控制的参数
        if (hasExRateColumn && ExRateConfigUtil.isEnableExRatePrecisionControl()) {
            for (Control ctl : getControls()) {
                if (ctl instanceof ExchangeRateEdit) {
                    int ssc = ((ExchangeRateProp)((ExchangeRateEdit)ctl).getProperty()).getEnsureScale(getModel(),
                        arg.getDataEntity());
                    Map<String, Object> map = new HashMap<>();
                    map.put("ssc", ssc);
                    cprop.put(ctl.getKey(), map);
                }
            }
        }
        entryRow.add(cprop);
        return entryRow;
    }

    /**
     * Builds a provider over the single row with that row as start index, so its per-row format
     * map is found under the same index; an empty map comes back when the provider has none.
     */
    private Map getRowFmtInfo(int row) {
        Map<String, Object> fmtInfo = new HashMap<>(16);
        Map rowFmt = (getNumberFormatProvider(new DynamicObject[] {getModel().getEntryRowEntity(entryKey, row)}, row))
            .getRowAllFmtInfo();
        if (!CollectionUtils.isEmpty(rowFmt)) {
            fmtInfo.put(CONSTANT_FMTINFO, rowFmt.get(row));
            return fmtInfo;
        }
        return fmtInfo;
    }

    /**
     * True while at least one setStopUpdateCell(true) is unmatched.
     */
    public boolean isStopUpdateCell() {
        return stopUpdateCellLevel > 0;
    }

    /**
     * 设置是否停止实时更新当前分录的字段值，注意嵌套调用，调用一次true就要调用一次false，否则永远停止不下来。
     *
     * @param isStop
     */
    public void setStopUpdateCell(boolean isStop) {
        // Counts nested calls: true, true, false leaves level 1, so updates stay stopped until the
        // second false. The client is told the resulting state after each call.
        if (isStop) {
            stopUpdateCellLevel++;
        } else {
            stopUpdateCellLevel--;
        }
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        clientViewProxy.stopUpdateGridCell(getKey(), isStopUpdateCell());
    }

    /**
     * 停止触发选中行的嵌套层数
     */
    private int stopSelectRowLevel = 0;

    @Override
    public boolean isStopSelectRow() {
        // Same nesting rule as the cell update counter, for row selection events.
        return stopSelectRowLevel > 0;
    }

    /**
     * 设置是否停止触发选中行
     *
     * @param isStop :
     * @see #isStopUpdateCell()
     *
     */
    public void setStopSelectRow(boolean isStop) {
        // Pairs of true and false calls bracket work such as deleting or rebinding rows without
        // firing selection changes.
        if (isStop) {
            stopSelectRowLevel++;
        } else {
            stopSelectRowLevel--;
        }
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        clientViewProxy.stopSelectGridRow(getKey(), isStopSelectRow());
    }

    /**
     * 更新列数字格式
     * 
     * @param fieldKey 列字段
     */
    public void updateColFmt(String fieldKey) {
        // Asks the client to refresh the number format of one column.
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(getKey(), "updateColFmt", fieldKey);
    }

    /**
     * 更新行列数字格式
     * 
     * @param fieldKey 单元格字段
     * @param rowIndex 单元格行号
     */
    public void updateCellFmt(String fieldKey, int rowIndex) {
        updateCellFmt(Arrays.asList(fieldKey), rowIndex);
    }

    /**
     * 更新行列数字格式
     * 
     * @param fieldKeys 单元格字段
     * @param rowIndex 单元格行号
     */
    public void updateCellFmt(java.util.List<String> fieldKeys, int rowIndex) {
        // Wraps one row and its fields into the row-to-fields map form.
        Map<Integer, java.util.List<String>> fmt = new HashMap<>();
        fmt.put(rowIndex, fieldKeys);
        updateCellFmt(fmt);
    }

    /**
     * 更新行列数字格式
     * 
     * @param rowsFmtMapping 需更新行列映射
     */
    public void updateCellFmt(Map<Integer, java.util.List<String>> rowsFmtMapping) {
        // Sends the row-to-fields map to the client, which re-formats those cells.
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        clientViewProxy.updateCellFmt(getKey(), rowsFmtMapping);
    }

    /**
     * 数字格式化
     *
     * @param dataEntitys :
     * @return :
     */
    private NumberFormatProvider getNumberFormatProvider(DynamicObject[] dataEntitys, int rowStartIndex) {
        // Describes each formattable non-flat field for the provider: decimal fields with their
        // control property, date time fields with their related org (date-only fields without
        // one), date ranges by their start date property, and base data property fields only when
        // they show a referenced property. The rows, the header entity, the material precision
        // option, the cached user format and the start row index complete the init parameter.
        IDataModel model = view.getModel();
        IDataEntityType entryType = ((ICollectionProperty)model.getProperty(getEntryKey())).getItemType();
        java.util.List<FmtField> fmtFields = new ArrayList<>();
        for (FieldEdit ctl : getFieldEdits()) {
            if (ctl.isFlatField()) {
                continue;
            }
            if (ctl instanceof DecimalEdit) {
                IDataEntityProperty prop = (IDataEntityProperty)entryType.getProperties().get(ctl.getFieldKey());
                String propName = ((DecimalEdit)ctl).getControlPropName();
                FmtField fmtField = new FmtField(prop, ctl.getKey(), propName);
                fmtFields.add(fmtField);
            } else if (ctl instanceof DateTimeEdit) {
                IDataEntityProperty prop = (IDataEntityProperty)entryType.getProperties().get(ctl.getFieldKey());
                FmtField fmtField = new FmtField(prop, ctl.getKey(),
                    ctl instanceof DateEdit ? null : ((DateTimeProp)prop).getRelateOrg());
                fmtFields.add(fmtField);
            } else if (ctl instanceof DateRangeEdit) {
                IDataEntityProperty prop = (IDataEntityProperty)entryType.getProperties()
                    .get(((DateRangeEdit)ctl).getStartDateFieldKey());
                FmtField fmtField = new FmtField(prop, ctl.getKey(), null);
                fmtFields.add(fmtField);
            } else if (ctl instanceof BasedataPropEdit) {
                IDataEntityProperty prop = (IDataEntityProperty)entryType.getProperties().get(ctl.getFieldKey());
                String refDisplayProp = ((BasedataPropEdit)ctl).getRefDisplayProp();
                if (StringUtils.isNotBlank(refDisplayProp)) {
                    FmtBaseDataPropField fmtField =
                        new FmtBaseDataPropField(prop, ctl.getKey(), refDisplayProp, refDisplayProp);
                    ((java.util.List)fmtFields).add(fmtField);
                }
            }

        }
        // The rows are wrapped as a collection of the entry's item type owned by the entry's
        // parent, which the provider takes as its data entities.
        DynamicCollectionProperty entryProp = (DynamicCollectionProperty)getModel().getProperty(getEntryKey());
        java.util.List<DynamicObject> dynamicObjects = Arrays.asList(dataEntitys);
        DynamicObjectCollection dynamicObjectCollection =
            new DynamicObjectCollection(entryProp.getDynamicCollectionItemPropertyType(), entryProp.getParent(),
                dynamicObjects);

        NumberFormatInitParam initParam = new NumberFormatInitParam(FmtInfoUtils.applyMaterialPrecision(getModel()));
        initParam.setDataEntity(getModel().getDataEntity());
        initParam.setDataEntitys(dynamicObjectCollection);
        initParam.setFmtFields(fmtFields);
        initParam.setFormatObject(getFormatObjectFromModel());
        initParam.setRowStartIndex(rowStartIndex);
        NumberFormatProvider numberFormatProvider = new NumberFormatProvider(initParam);
        return numberFormatProvider;
    }

    /**
     * 读取保存在Model中的格式信息
     *
     * @return : 格式信息
     */
    private FormatObject getFormatObjectFromModel() {
        // Cached per model: the first call builds the current user's format and stores it in the
        // context variable, later calls return the stored one.
        FormatObject formatObject = (FormatObject)getModel().getContextVariable(ENTRYFORMATOBJECTKEY);
        if (formatObject != null) {
            return formatObject;
        }
        formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
        getModel().putContextVariable(ENTRYFORMATOBJECTKEY, formatObject);
        return formatObject;
    }

    /**
     * Builds the client format map for the rows through a new provider; used when no provider from
     * the row load can be reused.
     */
    private Map<String, Object> getFmtInfo(DynamicObject[] dataEntitys, int rowStartIndex) {
        NumberFormatProvider numberFormatProvider = getNumberFormatProvider(dataEntitys, rowStartIndex);
        Map<String, Object> numFmtInfo = new HashMap<>();
        numFmtInfo.put(COLFMT, numberFormatProvider.getColfmt());
        numFmtInfo.put(CURRENCYFMT, numberFormatProvider.getCurrencyfmt());
        numFmtInfo.put(UNITFMT, numberFormatProvider.getUnitfmt());
        numFmtInfo.put("timezonefmt", numberFormatProvider.getTimeZoneFmt());
        return numFmtInfo;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getFmtInfo(String key) {
        // Returns the sub map for key in the format map of the last bind, creating and storing an
        // empty one when absent. Null means the grid has not been bound, and callers then queue a
        // client call instead.
        if (fmtinfo == null) {
            return null;
        }
        Map<String, Object> numFmt = (Map<String, Object>)fmtinfo.get(key);
        if (numFmt == null) {
            numFmt = new HashMap<>();
            fmtinfo.put(key, numFmt);
        }
        return numFmt;
    }

    /**
     * 设置金额的格式化信息。
     *
     * @param prop :
     * @param value :
     * @deprecated 请使用 setFmtInfo
     */
    @SdkInternal
    @Deprecated
    public void setNumFmtInfo(IDataEntityProperty prop, DynamicObject value) {
        // Deprecated delegate to setFmtInfo.
        setFmtInfo(prop, value);
    }

    /**
     * Finds controls bound as children of propertyName through the binder map entry <lowercase
     * name>.child; without a binder map the list is empty, and keys without a control are left
     * out.
     */
    @SuppressWarnings("unchecked")
    private <T extends Control> java.util.List<T> getChildEdits(String propertyName) {
        BinderMap binderMap = null;
        if (view.getFormShowParameter().getFormConfig().isHasBinderMap()) {
            binderMap =
                FormMetadataCache.getBinderMap(view.getFormShowParameter().getFormId());
        }
        java.util.List<Control> fes = new ArrayList<>();
        if (binderMap != null) {
            java.util.List<String> sf = (java.util.List<String>)binderMap.getMap().get(propertyName.toLowerCase() + ".child");
            if (sf != null) {
                for (String key : sf) {
                    if (view.getControl(key) != null) {
                        fes.add(view.getControl(key));
                    }
                }
            }
        }
        return (java.util.List<T>)(java.util.List)fes;
    }

    /**
     * 设置单位格式信息
     * 
     * @param materialProp 物料字段属性
     * @param rowIndex 行号 {@code <0} 表示当前页所有行
     */
    @SdkInternal
    public void setUnitRowFmtInfo(MaterielProp materialProp, int rowIndex) {
        // Sends unit formats as the custom property fmtinfo per row. For rowIndex below 0 every
        // row of the current page gets its unit format wrapped under unitfmt; otherwise only the
        // given row, whose index is made page-relative: row 25 on page 3 of 10 rows becomes 5.
        boolean isSplitPage = isNeedPaged();
        if (rowIndex < 0) {
            int startIndex = 0;
            int endIndex = 0;
            int rowCount = getRowCount();
            if (isSplitPage) {
                startIndex = (getEntryState().getCurrentPageIndex() - 1) * getEntryState().getPageRows();
                int pageRowCount = Math.min(startIndex + getPageRow(), rowCount);
                endIndex = pageRowCount;
            } else {
                endIndex = rowCount;
            }
            DynamicObject[] dataEntitys = getEntryDataEntities(startIndex, endIndex);
            NumberFormatProvider provider = getNumberFormatProvider(dataEntitys, startIndex);
            Map<Integer, Map<String, Object>> allRowfmtInfo = provider.getRowFmtInfo();
            for (Map.Entry<Integer, Map<String, Object>> row : allRowfmtInfo.entrySet()) {
                Map<String, Object> rowFmtInfo = new HashMap<>(16);
                Map<String, Object> unitFmt = new HashMap<>(16);
                unitFmt.put(UNITFMT, row.getValue());
                rowFmtInfo.put(CONSTANT_FMTINFO, unitFmt);
                setCustomProperties(CONSTANT_FMTINFO, row.getKey(), rowFmtInfo);
            }
        } else {
            int relativeIndex = rowIndex;
            if (isSplitPage) {
                int pageRows = this.getEntryState().getPageRows();
                int pageIndex = (this.getEntryState().getCurrentPageIndex());
                relativeIndex = rowIndex - pageRows * (pageIndex - 1);
            }
            setCustomProperties(CONSTANT_FMTINFO, relativeIndex, getRowFmtInfo(rowIndex));
        }
    }

    /**
     * Pushes the format a changed property implies. A header unit property, or a unit property of
     * another entry, sets the column format once per property name, using the related material
     * when one is configured. In this entry a unit without a material sets the per-unit format
     * keyed by the unit number, while a unit tied to a material, a material or other base data
     * refresh the row's format as a custom property at the page-relative index.
     */
    @SdkInternal
    public void setRowFmtInfo(IDataEntityProperty prop, DynamicObject value, int rowIndex) {
        if (fmtinfoSet == null) {
            fmtinfoSet = new HashSet<>(16);
        }
        int relativeIndex = rowIndex;
        if (isSplitPage()) {
            int pageRows = this.getEntryState().getPageRows();
            int pageIndex = (this.getEntryState().getCurrentPageIndex());
            relativeIndex = rowIndex - pageRows * (pageIndex - 1);
        }

        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        String fmtkey = prop.getName();
        if (getModel().getDataEntityType().getProperty(fmtkey) != null) {
            // 单据头
            if (prop instanceof UnitProp) {
                String materielKey = ((UnitProp)prop).getMaterielField();
                DynamicObject materiel = null;
                if (StringUtils.isNotBlank(materielKey)) {
                    materiel = (DynamicObject)getModel().getValue(materielKey);
                }
                // fmtinfoSet.add returns false for a name already handled, so a column format is
                // sent only the first time.
                if (fmtinfoSet.add(fmtkey)) {
                    Map<String, Object> colfmt = getFmtInfo(COLFMT);
                    if (colfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), SET_COLFMTINFO, prop.getName(),
                            FmtInfoUtils.getUnitFmt((UnitProp)prop, value, materiel));
                    } else {
                        colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp)prop, value, materiel));
                    }
                }
            }
        } else if (!getEntryKey().equals(prop.getParent().getName())) {
            if (prop instanceof UnitProp) {
                String materielKey = ((UnitProp)prop).getMaterielField();
                DynamicObject materiel = null;
                if (StringUtils.isNotBlank(materielKey)) {
                    if (value == null) {
                        materiel = null;
                    } else if (prop.getParent().getProperties().containsKey(materielKey)) {
                        materiel = value.getParent() == null ? null
                            : (DynamicObject)((IDataEntityProperty)prop.getParent().getProperties().get(materielKey))
                                .getValueFast(value.getParent());
                    } else {
                        materiel = (DynamicObject)getModel().getValue(materielKey);
                    }
                }
                if (fmtinfoSet.add(fmtkey)) {
                    Map<String, Object> colfmt = getFmtInfo(COLFMT);
                    if (colfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), SET_COLFMTINFO, prop.getName(),
                            FmtInfoUtils.getUnitFmt((UnitProp)prop, value, materiel));
                    } else {
                        colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp)prop, value, materiel));
                    }
                }
            }
        } else if (getEntryKey().equals(prop.getParent().getName())) {
            if (prop instanceof UnitProp) {
                String materiel = ((UnitProp)prop).getMaterielField();
                if (StringUtils.isBlank(materiel)) {
                    if (value == null) {
                        return;
                    }
                    String number = (String)value.get(NUMBER);
                    Map<String, Object> unitfmt = getFmtInfo(UNITFMT);

                    if (unitfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), SET_UNITFMTINFO, number,
                            FmtInfoUtils.getUnitFmt((UnitProp)prop, value, null));
                    } else {
                        unitfmt.put(number, FmtInfoUtils.getUnitFmt((UnitProp)prop, value, null));
                    }
                } else {
                    if (!(getModel().getProperty(materiel) instanceof MaterielProp)) {
                        return;
                    }
                    getModel().getProperty(materiel);
                    setCustomProperties(CONSTANT_FMTINFO, relativeIndex, getRowFmtInfo(rowIndex));
                }
            } else if (prop instanceof MaterielProp) {
                java.util.List<FieldEdit> fieldEdits = getChildEdits(prop.getName());
                for (FieldEdit fieldEdit : fieldEdits) {
                    // Only unit editors of this entry trigger the refresh, once per such editor.
                    if (fieldEdit instanceof UnitEdit && fieldEdit.getEntryKey().equalsIgnoreCase(entryKey)) {
                        setCustomProperties(CONSTANT_FMTINFO, relativeIndex, getRowFmtInfo(rowIndex));
                    }
                }
            } else if (prop instanceof BasedataProp) {
                setCustomProperties(CONSTANT_FMTINFO, relativeIndex, getRowFmtInfo(rowIndex));
            }
        }
    }

    /**
     * Format keys already handled by setFmtInfo and setRowFmtInfo; nothing in this class removes
     * entries, so each key is handled once per control.
     */
    private Set<String> fmtinfoSet;

    /**
     * For a property of this entry, stores currency, unit or org time zone formats keyed by the
     * value's number, once per property and number, e.g. key currency.N01; a null value does
     * nothing. For other properties one column format per property name is stored. Each format
     * goes into the bound format map when there is one, else into a queued client call.
     */
    @SdkInternal
    public void setFmtInfo(IDataEntityProperty prop, DynamicObject value) {
        if (fmtinfoSet == null) {
            fmtinfoSet = new HashSet<>();
        }
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        if (getEntryKey().equals(prop.getParent().getName())) {

            if (value == null) {
                return;
            }
            String number = (String)value.get(NUMBER);
            String fmtkey = prop.getName() + "." + number;
            if (fmtinfoSet.add(fmtkey)) {
                if (prop instanceof CurrencyProp) {
                    Map<String, Object> currencyfmt = getFmtInfo(CURRENCYFMT);
                    if (currencyfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), "setCurrencyFmtInfo", number,
                            FmtInfoUtils.getCurrencyFmt(value));
                    } else {
                        currencyfmt.put(number, FmtInfoUtils.getCurrencyFmt(value));
                    }
                } else if (prop instanceof UnitProp) {
                    Map<String, Object> unitfmt = getFmtInfo(UNITFMT);
                    if (unitfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), SET_UNITFMTINFO, number,
                            FmtInfoUtils.getUnitFmt(value));
                    } else {
                        unitfmt.put(number, FmtInfoUtils.getUnitFmt(value));
                    }
                } else if (prop instanceof OrgProp) {
                    Map<String, Object> timezone = getFmtInfo(TIMEZONE);
                    if (timezone == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), "setOrgTimeZone", number,
                            FmtInfoUtils.getTimeZone(value));
                    } else {
                        timezone.put(number, FmtInfoUtils.getTimeZone(value));
                    }
                }
            }
        } else {
            String fmtkey = prop.getName();
            if (fmtinfoSet.add(fmtkey)) {
                Map<String, Object> colfmt = getFmtInfo(COLFMT);
                if (prop instanceof CurrencyProp) {
                    if (colfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), SET_COLFMTINFO, prop.getName(),
                            FmtInfoUtils.getCurrencyFmt(value));
                    } else {
                        colfmt.put(prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
                    }
                } else if (prop instanceof UnitProp) {
                    if (colfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), SET_COLFMTINFO, prop.getName(),
                            FmtInfoUtils.getUnitFmt(value));
                    } else {
                        colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt(value));
                    }
                } else if (prop instanceof OrgProp) {
                    // 时区
                    if (colfmt == null) {
                        clientViewProxy.preInvokeControlMethod(getKey(), SET_COLFMTINFO, prop.getName(),
                            FmtInfoUtils.getTimeZone(value));
                    } else {
                        colfmt.put(prop.getName(), FmtInfoUtils.getTimeZone(value));
                    }
                }
            }
        }
    }

    /**
     * Builds client metadata per flex property of the entry, listing only the flex properties used
     * by the base data on the given rows. When the base data type has no flex property and its
     * master id type is 2, the master data type's flex property is used and each row's master
     * object is looked up. A missing flex property definition is reported as an error
     * notification, and on mobile views the first item group is rewritten into card fields.
     */
    protected Map<String, Object> getFlexInfo(DynamicObject[] dataEntitys) {
        IDataModel model = view.getModel();
        IDataEntityType entryType = ((ICollectionProperty)model.getProperty(getEntryKey())).getItemType();
        Map<FlexProp, java.util.List<Long>> flexControlPropMap = new HashMap<>();
        Map<String, BasedataProp> basedataProps = new HashMap<>();
        for (IDataEntityProperty prop : entryType.getProperties()) {
            if (prop instanceof FlexProp) {
                flexControlPropMap.put((FlexProp)prop, new ArrayList<>());
            } else if (prop instanceof BasedataProp) {
                basedataProps.put(prop.getName(), (BasedataProp)prop);
            }
        }

        // 初始化待获取的弹性域属性
        Map<FlexProp, Set<Long>> flexPropertyIds = new HashMap<>();
        // 循环每个弹性域属性处理
        for (FlexProp flexProp : flexControlPropMap.keySet()) {
            Set<Long> ids = flexPropertyIds.get(flexProp);
            if (ids == null || ids.isEmpty()) {
                ids = new HashSet<>();
                flexPropertyIds.put(flexProp, ids);
            }
            BasedataProp baseProp = basedataProps.get(flexProp.getBasePropertyKey());
            BasedataEntityType bdType = (BasedataEntityType)baseProp.getComplexType();
            BasedataEntityType masterBDType = null;
            String flexPropertyKey = bdType.getFlexProperty();
            // 如果没有设置弹性域属性，则尝试取主数据的弹性域属性
            if (StringUtils.isBlank(bdType.getFlexProperty()) && bdType.getMasteridType() == 2) {
                MasterBasedataProp masterProp = (MasterBasedataProp)(Object)bdType.getProperty(bdType.getMasteridPropName());
                masterBDType = (BasedataEntityType)masterProp.getComplexType();
                flexPropertyKey = masterBDType.getFlexProperty();
            }

            // 如果未定义弹性域属性，提示开发人员
            if (StringUtils.isBlank(flexPropertyKey)) {
                this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("基础资料“%1$s（%2$s）”未定义弹性域属性。", "EntryGrid_1", BOS_FORM_METADATA, new Object[0]),
                    bdType.getDisplayName(), bdType.getName()));
            }
            // 遍历每行获取使用的弹性域属性
            for (DynamicObject rowData : dataEntitys) {
                // Rows without base data, or without a master object, add no ids.
                Object baseData = baseProp.getValue(rowData);
                if (baseData == null) {
                    continue;
                }
                // 查询弹性域属性ID列表
                java.util.List<Long> flexProperties = null;
                if (masterBDType == null) {
                    flexProperties = FlexService.getBaseUseFlexProperties(baseProp.getBaseEntityId(),
                        ((DynamicObject)baseData).getPkValue(), flexPropertyKey);
                } else {
                    Object masterObj = ((DynamicObject)baseData).get(bdType.getMasteridPropName());
                    if (masterObj == null) {
                        continue;
                    }
                    flexProperties = FlexService.getBaseUseFlexProperties(masterBDType.getName(),
                        ((DynamicObject)masterObj).getPkValue(), flexPropertyKey);
                }
                if (flexProperties != null) {
                    for (Long propId : flexProperties) {
                        ids.add(propId);
                    }
                }
            }
        }
        String formId = getView().getFormShowParameter().getFormId();
        Map<String, Object> flexUI = new HashMap<>(16);
        for (Map.Entry<FlexProp, Set<Long>> entry : flexPropertyIds.entrySet()) {
            Set<Long> properties = entry.getValue();
            CreateFlexMetaArgs args = new CreateFlexMetaArgs(formId, entry.getKey().getName(),
                entry.getKey().getFlexTypeId(), new ArrayList<>(properties));
            Map<String, Object> map = FlexFormMetaUtils.getClientFormMeta(args);
            if (getView() instanceof IMobileView) {
                java.util.List<Map<String, Object>> items = (java.util.List<Map<String, Object>>)((Map<String, Object>)(((java.util.List)map.get("items"))).get(0)).get("items");
                for (Map<String, Object> map2 : items) {
                    map2.put("type", "cardfield");
                    map2.put("header", map2.get("caption"));
                    map2.put("dataIndex", map2.get("id"));
                }
            }
            flexUI.put(entry.getKey().getName(), map);
        }
        return flexUI;
    }

    /**
     * Returns an instance of the service class configured on the flex type, created through the
     * type container, or the default implementation when none is set.
     */
    private IFlexBasedataService getFlexBasedataService(FlexProp flexProp) {
        // 取得弹性域类型配置的服务，未配置时使用默认实现
        FlexType flexType = FlexEntityMetaUtils.getFlexType(flexProp.getFlexTypeId());
        if (StringUtils.isBlank(flexType.getBasedataService())) {
            return new AbstractFlexBasedataService();
        }
        Class<?> cls = TypesContainer.getOrRegister(flexType.getBasedataService());
        IFlexBasedataService service = (IFlexBasedataService)TypesContainer.createInstance(cls);
        return service;
    }

    /**
     * Moves one page back; the index only changes and the page only rebinds when onFetchPageData
     * allows it, otherwise a confirmation dialog resumes the move in confirmCallBack.
     */
    @KSMethod
    public void previous() {
        AbstractGrid.GridState entryState = getEntryState();
        int currentPageIndex = entryState.getCurrentPageIndex() - 1;
        if (onFetchPageData(currentPageIndex, entryState.getPageRows())) {
            entryState.setCurrentPageIndex(currentPageIndex);
            bindPageData(null);// 必需这样绑定，分页重新取值
        }
    }

    /**
     * Moves one page forward under the same rule as previous.
     */
    @KSMethod
    public void next() {
        AbstractGrid.GridState entryState = getEntryState();
        int currentPageIndex = entryState.getCurrentPageIndex() + 1;
        if (onFetchPageData(currentPageIndex, entryState.getPageRows())) {
            entryState.setCurrentPageIndex(currentPageIndex);
            bindPageData(null); // 必需这样绑定，分页重新取值
        }
    }

    /**
     * Returns true when the target page can be shown now, loading its rows first when the model
     * holds only one batch of a large entry. Unsaved changes stop the move: a confirmation dialog
     * with callback id cp plus the page number is shown and false is returned. With a table cache,
     * or when the page lies in the loaded batch, nothing is fetched.
     */
    protected boolean onFetchPageData(int pageIndex, int pageRows) {

        // 如果使用表格缓存，或者当前页已存在数据，则不必重新拉取
        EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
        int rowCount = getRowCount();
        if (!getModel().useTableCache()
            && !(new EntryGridPageHelper().inCurrentPageIndex(entryInfo, rowCount, pageIndex, pageRows))) {
            // Syncs the view's edits into the data entity, so getDataChanged sees them.
            getModel().getDataEntity(true);
            if (getModel().getDataChanged()) {
                // 弹出确认框,询问是否需要保存数据
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("cp" + pageIndex, (Control)this);
                Map<Integer, String> btnNameMaps = new HashMap<>();
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                    ResManager.loadKDString("返回编辑", "EntryGrid_2", BOS_FORM_METADATA, new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                    ResManager.loadKDString("继续操作", "EntryGrid_3", BOS_FORM_METADATA, new Object[0]));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = String.format(ResManager.loadKDString(
                    "检测到您有更改内容，请先保存再进行操作%s(由于大分录分批处理机制，跨批次编辑将会丢失数据)", "EntryGrid_4",
                    BOS_FORM_METADATA, new Object[0]), "\r\n");
                getView().showConfirm(msg, getModel().getChangeDesc(), options, ConfirmTypes.Save,
                    confirmCallBacks, btnNameMaps);
                return false;
            }
            DynamicObjectCollection coll = getModel().getEntryEntity(entryKey);
            // An empty collection is accepted as is unless the page info says rows were loaded
            // before its start index.
            if (coll.isEmpty() && (entryInfo == null || entryInfo.getRowCount() == null
                || entryInfo.getStartRowIndex() <= 0
                || entryInfo.getRowCount().intValue() != entryInfo.getStartRowIndex())) {
                // 空分录的情况下，如果没有额外的信息表示，分录行是0，直接认为合法
                return true;
            } else {
                int startIndex = (pageIndex - 1) * pageRows;
                // A start past the last row is pulled back to the last full page: 23 rows, 10 per
                // page and page 5 give start 40, replaced by max(13, 0) = 13.
                if (rowCount <= startIndex) {
                    // 请求的页超过最大页时，取最后一页
                    startIndex = Math.max(rowCount - pageRows, 0);
                }
                coll.fetchEntryRows(startIndex, getModel().getEntryPageSize());
            }
        }
        return true;
    }

    @Override
    @SdkInternal
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Continues a page move after the user chose to proceed: the page number is parsed from
        // the callback id, e.g. cp7 gives 7, capped at the page count, its batch is fetched and
        // the data marked changed and cached before rebinding. Any other answer or callback only
        // refreshes the client pager, so it shows the page still bound.
        if (e.getCallBackId().startsWith(CONTINUE_FETCH_PAGE_DATA) && e.getResult() == MessageBoxResult.Yes) {
            // 取得要切换的pageIndex
            int pageIndex = Integer.parseInt(e.getCallBackId().replace(CONTINUE_FETCH_PAGE_DATA, ""));
            // 抓取指定页的分录数据
            AbstractGrid.GridState entryState = getEntryState();
            DynamicObjectCollection coll;
            IDataEntityProperty property = getModel().getProperty(this.entryKey);
            if (property instanceof SubEntryProp) {
                coll = this.getModel().getEntryEntity(this.entryKey);
            } else {
                coll = (DynamicObjectCollection)property.getValueFast(getModel().getDataEntity());
            }
            // 当前分录为空且不是分批加载的大分录
            if (coll.isEmpty() && !coll.getRootEntity().getDataEntityState().isSplitPage()) {
                entryState.setCurrentPageIndex(pageIndex);
                bindPageData(null);
                return;
            }
            int rowCount = getRowCount();
            int pageRows = entryState.getPageRows();
            int pageCount = rowCount / pageRows + (rowCount % pageRows > 0 ? 1 : 0);
            if (pageIndex > pageCount) {
                pageIndex = pageCount;
            }

            int startIndex = (pageIndex - 1) * entryState.getPageRows();
            EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
            coll.fetchEntryRows(startIndex, entryInfo.getPageSize());
            // 标记数据已变更
            if (property instanceof SubEntryProp) {
                ((DynamicObject)coll.getParent()).getLastDirty().set(0, true);
                getModel().updateCache();
            } else {
                getModel().getDataEntity().getLastDirty().set(0, true);
                getModel().updateEntryCache(coll);
            }

            // 取得数据，更新页号
            entryState.setCurrentPageIndex(pageIndex);
            bindPageData(null); // 必需这样绑定，分页重新取值

        } else {
            // 调用前端更新分页信息的方法，不绑定数据
            updateEntryPaginationInfo();
        }

    }

    /**
     * Recomputes the paging fields through getEntryData and sends only counts and indexes, with
     * missing values replaced by 0.
     */
    private void updateEntryPaginationInfo() {
        // 调用前端更新分页信息的方法，不绑定数据
        EntryData entrydata = getEntryData();
        if (entrydata == null) {
            return;
        }
        Map<String, Object> dataInfo = entrydata.getData();
        if (dataInfo == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("datacount", (dataInfo.get("datacount") == null ? 0 : dataInfo.get("datacount")));
        data.put("pagecount", (dataInfo.get("pagecount") == null ? 0 : dataInfo.get("pagecount")));
        data.put("pageindex", (dataInfo.get("pageindex") == null ? 0 : dataInfo.get("pageindex")));
        data.put("pagerows", (dataInfo.get("pagerows") == null ? 0 : dataInfo.get("pagerows")));
        this.clientViewProxy.invokeControlMethod(getKey(), "updatePaginationInfo", data);
    }

    @KSMethod
    public void setPageIndex(int pageIndex) {
        // Jumps to pageIndex under the same rule as previous and next; an out-of-range index is
        // corrected later inside getEntryData.
        AbstractGrid.GridState entryState = getEntryState();
        int currentPageIndex = pageIndex;
        if (onFetchPageData(currentPageIndex, entryState.getPageRows())) {
            entryState.setCurrentPageIndex(currentPageIndex);
            bindPageData(null); // 必需这样绑定，分页重新取值
        }
    }

    @KSMethod
    public int[] getSelectRows() {
        // Indexes as recorded in the grid state.
        AbstractGrid.GridState entryState = getEntryState();
        return entryState.getSelectedRows();
    }

    /**
     * 获取选择分录行的行索引。
     *
     * @return 选择分录行的行索引数组。
     * @deprecated 请使用 getSelectRows 代替
     */
    @KSMethod
    @SdkInternal
    @Deprecated
    public long[] getAllSelectRows() {
        // Copies the int indexes into a long array of the same length.
        AbstractGrid.GridState entryState = getEntryState();
        int[] indexs = entryState.getSelectedRows();
        long[] selectRows = new long[indexs.length];
        for (int i = 0; i < indexs.length; i++) {
            selectRows[i] = indexs[i];
        }
        return selectRows;
    }

    @SdkInternal
    public void beginInit() {
    }

    @SdkInternal
    public void endInit() {
        // Gives every field editor of the grid its entry key and this grid's key; fields of sub
        // entry grids are not included.
        for (FieldEdit fieldEdit : getFieldEdits()) {
            fieldEdit.setEntryKey(getEntryKey());
            fieldEdit.setEntryControlKey(getKey());
        }
    }

    @SdkInternal
    public boolean isInitialized() {
        // Reports false unconditionally.
        return false;
    }

    /**
     * 全屏显示分录控件。
     */
    public void fullScreen() {
        clientViewProxy.invokeControlMethod(getKey(), "gridFullScreen");
    }

    /**
     * Sends one field's total to the client and writes it into a summary target field. For the
     * five summary types any queued setFloatButtomData call already carrying this key is removed
     * first, so only the latest value is sent, formatted by EntrySummary with the row count of
     * getSumWithFilterRowCount. A summary target field receives sumValue, is refreshed when the
     * model is initialized, and is disabled under the ENTRY_SUM lock.
     */
    private void callClientAction(String amountKey, EntrySummary entrySummary) {
        // 根据合计方式在前台展示合计值
        Map<String, String> summaryInfo = getSummaryInfo(amountKey);
        int summaryType = summaryInfo.get(SET_FLOAT_BOTTOM) == null ? 0
            : Integer.parseInt(summaryInfo.get(SET_FLOAT_BOTTOM));
        if (summaryType >= SummaryType.SUM.getValue() && summaryType <= SummaryType.COUNT.getValue()) {
            clientViewProxy.removeInvokeControlMethod(
                param -> Optional.ofNullable(param).filter(p -> getKey().equals(p.getkey())
                    && "setFloatButtomData".equals(p.getmethodname())).map(ICallParameter::getargs).filter(
                    args -> (args.length > 0 && args[0] instanceof Map && ((Map)args[0]).containsKey(amountKey)))
                    .isPresent());

            Map<String, Object> floatButtomDatas = new HashMap<>();
            Control control = getView().getControl(amountKey);
            int rowCount = getSumWithFilterRowCount();
            floatButtomDatas.put(amountKey, entrySummary.getFormatValue((DecimalEdit)control, rowCount));
            // Totals of non-amount fields other than counts carry the client format flag.
            if (summaryType != SummaryType.COUNT.getValue() && !(control instanceof AmountEdit)) {
                floatButtomDatas.put(FLOATBUTTOMDATA_CILENTFORMAT, true);
            }
            clientViewProxy.invokeControlMethod(getKey(), "setFloatButtomData", floatButtomDatas);
        }
        String summaryField = summaryInfo.get(SUMMARY_FIELD);
        if (StringUtils.isNotBlank(summaryField)) {
            getModel().setValue(summaryField, entrySummary.getSumValue());
            FormRoot root = (FormRoot)getView().getRootControl();
            Control ctl = findControl(summaryField, root.getItems());
            if (ctl instanceof FieldEdit) {
                if (getModel().isInitialized()) {
                    getView().updateView(ctl.getKey());
                }
                ((FieldEdit)ctl).setEnable("ENTRY_SUM", Boolean.FALSE, -1);
            }
        }
    }

    /**
     * Depth-first search of items for the first field editor whose property name equals fieldKey;
     * null when there is none.
     */
    private Control findControl(String fieldKey, java.util.List<Control> items) {
        for (Control ctl : items) {
            if (ctl instanceof FieldEdit && ((FieldEdit)ctl).getProperty() != null) {
                if (StringUtils.equals(fieldKey, ((FieldEdit)ctl).getProperty().getName())) {
                    return ctl;
                }
            } else if (ctl instanceof Container) {
                Control subCtl = findControl(fieldKey, ((Container)ctl).getItems());
                if (subCtl != null) {
                    return subCtl;
                }
            }
        }
        return null;
    }

    /**
     * 将各币别金额字段的合计显示在分录底部
     *
     * @param floatButtomData 每一个汇总字段与合计的金额
     */
    @KSMethod
    public void setFloatButtomData(Map<String, String> floatButtomData) {
        // Sends totals supplied from outside and removes their keys from the queue, so the lazy
        // pass does not overwrite them.
        clientViewProxy.invokeControlMethod(getKey(), "setFloatButtomData", floatButtomData);
        // 服务端合计，更新缓存
        removeLazySummaryCtl(floatButtomData);
    }

    @SdkInternal
    @Deprecated
    @KSMethod
    public void setFloatButtomData(Map<String, String> floatButtomData, boolean fromLazySummary) {
        // Same as the map overload, except that calls from the lazy summary pass leave the queue
        // as is.
        clientViewProxy.invokeControlMethod(getKey(), "setFloatButtomData", floatButtomData);
        // 服务端合计，更新缓存
        if (fromLazySummary) {
            return;
        }
        removeLazySummaryCtl(floatButtomData);
    }

    /**
     * 将各币别金额字段的合计显示在分录底部
     *
     * @param floatButtomDatas 每一个汇总字段与合计的金额
     */
    @KSMethod
    public void setFloatButtomData(java.util.List<Map<String, String>> floatButtomDatas) {
        // Sends all maps in one call and removes every key found in any of them from the queue.
        clientViewProxy.invokeControlMethod(getKey(), "setFloatButtomData", floatButtomDatas.toArray());
        // 服务端合计，更新缓存
        Set<String> keys = new HashSet<>(10);
        for (Map<String, String> floatData : floatButtomDatas) {
            for (Map.Entry<String, String> it : floatData.entrySet()) {
                keys.add(it.getKey());
            }
        }
        removeLazySummaryCtl(keys.toArray(new String[0]));
    }

    /**
     * Decimal field keys waiting for postLazySummaryAction; filled by
     * setAmountTotalFloatButtomData, emptied at the end of a pass and trimmed when totals are set
     * directly.
     */
    private Set<String> lazySummaryFields = new HashSet<>(3);

    private void addLazySummaryCtl(String... ctlKeys) {
        lazySummaryFields.addAll(Arrays.asList(ctlKeys));
    }

    private void clearLazySummaryCtl() {
        lazySummaryFields.clear();
    }

    private void removeLazySummaryCtl(String... ctlKey) {
        lazySummaryFields.removeAll(Arrays.asList(ctlKey));
    }

    private void removeLazySummaryCtl(Map<String, String> floatButtomData) {
        Set<String> keys = new HashSet<>(10);
        for (Map.Entry<String, String> it : floatButtomData.entrySet()) {
            keys.add(it.getKey());
        }
        lazySummaryFields.removeAll(keys);
    }

    /**
     * 返回指定列的合计。支持求和列
     *
     * @param prop 字段名
     * @return 合计值
     * @deprecated
     */
    @SdkInternal
    @Deprecated
    public BigDecimal getSum(String prop) {
        // Sums a decimal property over the rows currently loaded for the entry, skipping nulls;
        // any other property type gives zero.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(getEntryKey());
        BigDecimal sum = BigDecimal.ZERO;
        DynamicProperty property = entryEntity.getDynamicObjectType().getProperty(prop);
        // prop字段是一个数值型字段
        if ((Object)property instanceof DecimalProp) {
            for (DynamicObject row : entryEntity) {
                BigDecimal value = row.getBigDecimal(prop);
                if (value != null) {
                    sum = sum.add(value);
                }
            }
        }
        return sum;
    }

    /**
     * 分录控件表格BindData监听器列表
     */
    private java.util.List<EntryGridBindDataListener> bindDataListeners = new ArrayList<>();

    /**
     * 增加表格分录BindData事件监听器
     *
     * @param listener :
     */
    @KSMethod
    public void addDataBindListener(EntryGridBindDataListener listener) {
        // Listeners are called in registration order by fireBindEntryGridDataEvent.
        bindDataListeners.add(listener);
    }

    /**
     * 触发表格分录BindData事件
     *
     * @param rows 数据
     * @param data 总数据
     * @param startIndex 起始行索引
     */
    protected void fireBindEntryGridDataEvent(java.util.List<RowDataEntity> rows, Map<String, Object> data,
        int startIndex) {
        // Builds the event from the rows, the data map and the start index and notifies the
        // listeners.
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, rows, data, startIndex);
        fireBindEntryGridDataEvent(e);
    }

    private void fireBindEntryGridDataEvent(EntryGridBindDataEvent e) {
        // Each listener call is traced in its own plugin span, closed even when the listener
        // throws.
        for (EntryGridBindDataListener listener : bindDataListeners) {
            EntityTraceSpan span =
                EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".entryGridBindData");
            try {
                listener.entryGridBindData(e);
            } finally {
                if (span != null) {
                    span.close();
                }
            }
        }
    }

    /**
     * 分录附件单元格点击响应，打开分录附件上传界面
     *
     * @param params 参数
     */
    @SdkInternal
    public void attachmentClick(Map<String, Object> params) {
        // Reads the control key c, the row r and the lock flag l from the client parameters, a
        // missing l meaning unlocked, and opens that attachment field's upload view for the row.
        String key = params.get("c").toString();
        int row = (Integer)params.get("r");
        boolean lock = Boolean.valueOf(params.get("l") == null ? "false" : params.get("l").toString());
        IAttachmentEdit attachmentEdit = (IAttachmentEdit)getView().getControl(key);
        attachmentEdit.openEntryUploadView(row, lock);
    }

    /**
     * 切换分录的展示形式
     *
     * @param view 展示形式
     */
    public void switchGridView(EntryViewType view) {
        clientViewProxy.invokeControlMethod(getKey(), "switchGridView", view.getValue());
    }

    @SdkInternal
    public void seqOperationClick(String seqOperateKey) {
        // Handles insert and delete from the sequence column around the focused row: insertentry
        // adds one row at the focused row through appendEntryRow, or creates a new row when none
        // is focused, and selects it; deleteentry removes the focused row when one exists.
        int focusRow = -1;
        // 获取焦点行行索引
        int rowKey = getEntryState().getFocusRow();
        IDataModel model = getModel();
        switch (seqOperateKey) {
            case "insertentry":
                if (rowKey >= 0) {
                    focusRow = model.appendEntryRow(entryKey, rowKey, 1)[0];
                } else {
                    focusRow = model.createNewEntryRow(entryKey);
                }
                this.selectRows(focusRow, true);
                break;
            case "deleteentry":
                // 删除焦点行
                int[] rowIndexs = new int[] {rowKey};
                if (rowIndexs.length > 0 && rowIndexs[0] != -1) {
                    // Under an active client filter the delete runs with selection events
                    // suppressed, then the selected row list is rebuilt without the focused row
                    // and its size sent to the client.
                    if (stopSelectRow()) {
                        // 前端过滤状态下删除时不触发行变化
                        setStopSelectRow(true);
                        model.deleteEntryRows(entryKey, rowIndexs);
                        setStopSelectRow(false);
                        // 删除后更新前端行信息
                        int[] selectedRows = getEntryState().getSelectedRows();
                        java.util.List<Integer> selectedList = new ArrayList<>();
                        for (int r : selectedRows) {
                            if (r != getEntryState().getFocusRow() || r == -1) {
                                selectedList.add(r);
                            }
                        }
                        getEntryState().getState().put("selRows", selectedList.toArray());
                        Map<String, Object> selectedDataInfo = new HashMap<>();
                        selectedDataInfo.put("selectedRowsCount", selectedList.size());
                        clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", selectedDataInfo);
                    } else {
                        model.deleteEntryRows(entryKey, rowIndexs);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean stopSelectRow() {
        // True only outside server filter mode, when the client reported an active filter through
        // setFilterStatus.
        if (isServerFilterModle()) {
            return false;
        }
        Map<String, Object> entryFilterStatus = getEntryState().getEntryFilterStatus();
        return entryFilterStatus.get("hasFilter") != null && (boolean)entryFilterStatus.get("hasFilter");
    }

    /**
     * 给分录行控件开启行只读效果
     *
     * @param value 开启关闭行只读标志
     * @param rowIndexes 行索引
     */
    public void setRowLock(boolean value, int[] rowIndexes) {
        // Sends the rowlock call with l as the lock flag and r as the row indexes.
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        Map<String, Object> enableMap = new HashMap<>();
        enableMap.put("o", "");
        enableMap.put("l", value);
        enableMap.put("r", rowIndexes);
        clientViewProxy.invokeControlMethod(getKey(), "rowlock", enableMap);
    }

    public void setColAllChecked(String colKey, boolean checked) {
        // Handles the select-all box of a column. Any listener can cancel; otherwise every row of
        // the current page gets the value with cell updates stopped, the page is rebound with row
        // selection stopped, and the client's header box is set.
        EntryGridColAllCheckedEvent e = new EntryGridColAllCheckedEvent(this, colKey, checked);
        for (EntryGridColAllCheckedListener listener : colAllCheckedListeners) {
            EntityTraceSpan span =
                EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".entryGridColAllChecked");
            try {
                listener.entryGridColAllChecked(e);
            } finally {
                if (span != null) {
                    span.close();
                }
            }
        }

        if (e.isCancel()) {
            return;
        }

        // Syncs client edits into the data entity before the page values are written.
        getModel().getDataEntity(true);
        int startIndex = getEntryData().getStartIndex();
        int endIndex = getEntryData().getEndIndex();

        // 停止更新
        setStopUpdateCell(true);
        for (int i = startIndex; i < endIndex; i++) {
            getModel().setValue(colKey, checked, i);
        }
        setStopUpdateCell(false);

        // 重新绑定当前页
        setStopSelectRow(true);
        bindPageData(null);
        setStopSelectRow(false);

        // 通知前端列全选状态
        setGridColAllValue(colKey, checked);
    }

    private void setGridColAllValue(String colKey, boolean checked) {
        // Tells the client the checked state v of column c.
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        Map<String, Object> ret = new HashMap<>();
        ret.put("c", colKey);
        ret.put("v", checked);
        clientViewProxy.invokeControlMethod(getKey(), "setGridColAllValue", ret);
    }

    /**
     * 分录控件全选按钮监听者列表
     */
    private java.util.List<EntryGridColAllCheckedListener> colAllCheckedListeners = new ArrayList<>();

    @KSMethod
    public void addColAllCheckedListener(EntryGridColAllCheckedListener listener) {
        colAllCheckedListeners.add(listener);
    }

    /**
     * 打开表格字段配置界面
     *
     * @param columnsWidthInFrontEnd 前端传列宽，此参数暂停用
     */
    @SdkInternal
    public void listFieldsControl(java.util.List<Map<String, Object>> columnsWidthInFrontEnd) {
        // Opens the column configuration dialog for this grid. The metadata columns, with frozen
        // and initial columns applied, are merged with the user's saved configuration; the merged
        // rows go to the dialog as gridConfig and the metadata rows as the reset value. Flex
        // columns found while merging are also kept in the page cache, so flexSplitChange can
        // compare against them when the dialog closes. The passed widths are not read.
        String entryId = this.getKey();
        String formId = this.getView().getFormShowParameter().getFormId();
        // 获取元数据中的列配置
        java.util.List<GridConfigurationRow> gridConfigByMeta = GridConfigRenderUtils.getFieldApInfo(getView(), formId, entryId);
        // 设置冻结列和初始化列
        GridConfigRenderUtils.setListColumnFixed(gridConfigByMeta, this.getFreezeList());
        GridConfigRenderUtils.setInitField(gridConfigByMeta, this.getInitField());

        // 合并元数据配置与用户配置
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        java.util.List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);
        java.util.List<GridConfigurationRow> flexGridConfig = new ArrayList<>(10);
        java.util.List<GridConfigurationRow> mergedGridConfigurationRows = combineRuntimeMeta(gridConfigByMeta, gridConfigByDB, flexGridConfig);
        // 打开表格配置界面
        CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), LIST_FIELDS_CONTROL);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_gridconfig");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParam("gridConfig", SerializationUtils.toJsonString(mergedGridConfigurationRows));
        parameter.setCustomParam("gridConfigKey", entryId);
        parameter.setCustomParam("entityNum", formId);
        parameter.setCustomParam("sourceType", "entry");
        parameter.setCustomParam("resetGridConfig", SerializationUtils.toJsonString(gridConfigByMeta));
        if (!flexGridConfig.isEmpty()) {
            String flexGridConfigStr = SerializationUtils.toJsonString(flexGridConfig);
            parameter.setCustomParam(FLEX_GRID_CONFIG, flexGridConfigStr);
            this.getView().getPageCache().put(FLEX_GRID_CONFIG, flexGridConfigStr);
        }
        this.getView().showForm(parameter);
    }

    @Override
    @SdkInternal
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Only the column configuration dialog's callback is handled; its return data is a map.
        if (LIST_FIELDS_CONTROL.equalsIgnoreCase(evt.getActionId())) {
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>)evt.getReturnData();
            closedCallBackHandle(evt.getView(), result);
        }
    }

    /**
     * Applies the dialog's result: setConfig saves the returned rows, giving flex columns without
     * children the children lists returned separately; reset deletes the user's saved
     * configuration. When a flex split setting changed the grid is left as is; otherwise the
     * configuration is rendered again and the grid named in the result is rebound.
     */
    @SdkInternal
    public void closedCallBackHandle(IFormView view, Map<String, Object> result) {
        // 根据action不同更新控件
        if (result != null) {
            String action = (String)result.get("action");
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            String entryKey = (String)result.get("gridConfigKey");
            java.util.List<GridConfigurationRow> configRows = new ArrayList<>(10);
            if ("setConfig".equals(action)) {
                String gridConfigStr = (String)result.get("gridConfig");
                configRows = SerializationUtils.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
                String childrenListStr = (String)result.get(FLEX_CHILDREN_LIST);
                if (StringUtils.isNotEmpty(childrenListStr)) {
                    java.util.List<Map<String, java.util.List<GridConfigurationRow>>> list = SerializationUtils.fromJsonStringToList(childrenListStr, Map.class);
                    Map<String, java.util.List<GridConfigurationRow>> map = listToMap(list);
                    for (GridConfigurationRow row : configRows) {
                        if (!CollectionUtils.isEmpty(map) && 
                            map.containsKey(row.getFieldKey()) && 
                            !CollectionUtils.isEmpty(map.get(row.getFieldKey())) && 
                            row.getChildren().size() == 0) {
                            row.setChildren(map.get(row.getFieldKey()));
                        }
                    }
                }
                gridConfigDAO.saveGridConfig(view.getFormShowParameter().getFormId(), entryKey, configRows);
            } else if ("reset".equals(action)) {
                String gridConfigStr = (String)result.get("gridConfig");
                configRows = SerializationUtils.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
                gridConfigDAO.deleteGridConfig(view.getFormShowParameter().getFormId(), entryKey);
            }
            boolean isFlexSplitChange = flexSplitChange(view, entryKey, configRows);
            if (isFlexSplitChange) {
                return;
            }
            GridConfigRenderUtils.resetGridConfig(view, entryKey);
            AbstractGrid grid = (AbstractGrid)view.getControl(entryKey);
            grid.bindData(new BindingContext(view.getModel().getDataEntity()));
        }
    }

    private boolean flexSplitChange(IFormView view, String entryKey, java.util.List<GridConfigurationRow> configRows) {
        // Returns whether a flex column's split setting differs from the one saved when the dialog
        // opened; without saved flex rows the answer is false. A change flags the grid in the page
        // cache and shows a tip, and once flagged every later call shows the tip and returns true
        // without comparing.
        IPageCache pageCache = view.getPageCache();
        String flexGridConfigRowStr = pageCache.get(FLEX_GRID_CONFIG);
        if (StringUtils.isBlank(flexGridConfigRowStr)) {
            return false;
        }

        if (STR_TRUE.equals(pageCache.get(String.format("%s_%s", entryKey, FLEX_SPLIT_CHANGE)))) {
            view.showTipNotification(ResManager.loadKDString("拆分/合并弹性域字段，重新打开页面才会生效。", "EntryGrid_5",
                BOS_FORM_METADATA, new Object[0]));
            return true;
        }

        java.util.List<GridConfigurationRow> flexGridConfigRows = SerializationUtils.fromJsonStringToList(flexGridConfigRowStr,
            FlexGridConfigRow.class);
        boolean isFlexSplitChange = false;
        for (GridConfigurationRow flexConfigRow : flexGridConfigRows) {
            for (GridConfigurationRow configRow : configRows) {
                if (StringUtils.equals(flexConfigRow.getFieldKey(), configRow.getFieldKey())
                    && flexConfigRow.getFlexSplit() != configRow.getFlexSplit()) {
                    isFlexSplitChange = true;
                }
            }
        }
        if (isFlexSplitChange) {
            view.showTipNotification(ResManager.loadKDString("拆分/合并弹性域字段，重新打开页面才会生效。", "EntryGrid_5",
                BOS_FORM_METADATA, new Object[0]));
            pageCache.put(String.format("%s_%s", entryKey, FLEX_SPLIT_CHANGE), STR_TRUE);
        }

        return isFlexSplitChange;
    }

    /***
     * 按前端当前的列顺序保存表格配置
     *
     * @param listColumns 当前显示的列及顺序
     */
    @SdkInternal
    public void postColsInfo(java.util.List<Map<String, Object>> listColumns) {
        // Saves the client's current column order as the user configuration. Client keys are kept
        // only when the merged configuration has them and are ordered with SortUtil against the
        // merged order. A frozen column also freezes the column just before it: with A, B, C and C
        // frozen, B becomes frozen too. Nothing is saved when the merged configuration or the
        // client list is empty.
        String entryId = this.getKey();
        String formId = this.getView().getFormShowParameter().getFormId();
        // 获取元数据中的列配置
        java.util.List<GridConfigurationRow> gridConfigByMeta = GridConfigRenderUtils.getFieldApInfo(getView(), formId, entryId);
        // 设置冻结列和初始化列
        GridConfigRenderUtils.setListColumnFixed(gridConfigByMeta, this.getFreezeList());
        GridConfigRenderUtils.setInitField(gridConfigByMeta, this.getInitField());
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        java.util.List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);
        java.util.List<GridConfigurationRow> flexGridConfig = new ArrayList<>();
        java.util.List<GridConfigurationRow> mergedGridConfigurationRows = combineRuntimeMeta(gridConfigByMeta, gridConfigByDB, flexGridConfig);
        // 排序
        if (mergedGridConfigurationRows == null || mergedGridConfigurationRows.isEmpty()) {
            return;
        }
        if (!CollectionUtils.isEmpty(listColumns)) {
            java.util.List<String> mergedGridListColumnKeys = new ArrayList<>(mergedGridConfigurationRows.size());
            java.util.List<String> listColumnKeys = new ArrayList<>();
            Map<String, GridConfigurationRow> mergedGridConfigurationMaps =
                new HashMap<>(mergedGridConfigurationRows.size());

            for (GridConfigurationRow gridConfigurationRow : mergedGridConfigurationRows) {
                mergedGridConfigurationMaps.put(gridConfigurationRow.getFieldKey(), gridConfigurationRow);
                mergedGridListColumnKeys.add(gridConfigurationRow.getFieldKey());
            }

            for (Map<String, Object> column : listColumns) {
                String columnkey = column.get("k") != null ? column.get("k").toString() : "";
                if (mergedGridConfigurationMaps.containsKey(columnkey)) {
                    listColumnKeys.add(columnkey);
                }
            }

            java.util.List<String> columnKeys = SortUtil.sortListByKeys(listColumnKeys, mergedGridListColumnKeys);

            java.util.List<GridConfigurationRow> orderedGridConfigurationRows = new ArrayList<>();
            GridConfigurationRow lastGridConfigurationRow = null;
            for (String columnKey : columnKeys) {
                if (mergedGridConfigurationMaps.containsKey(columnKey)) {
                    GridConfigurationRow gridConfigurationRow = mergedGridConfigurationMaps.get(columnKey);
                    // 冻结列
                    if (lastGridConfigurationRow != null && gridConfigurationRow.isFreeze()) {
                        lastGridConfigurationRow.setFreeze(gridConfigurationRow.isFreeze());
                    }
                    orderedGridConfigurationRows.add(gridConfigurationRow);
                    lastGridConfigurationRow = gridConfigurationRow;
                }
            }
            gridConfigDAO.saveGridConfig(formId, entryId, orderedGridConfigurationRows);
        }
    }

    /**
     * 前端过滤变化后，由前端调用传递过滤状态，用于计算合计。
     *
     * @param entryFilterArgs
     */
    @SdkInternal
    public void entryFilterChanged(java.util.List<Map<String, Object>> entryFilterArgs) {
        // Called when the client filter changes. Listeners may cancel the total update; otherwise
        // the first argument's reset flag and rk list are stored in the grid state as
        // entryFilterChanged and filterRowIndexs, which calculateSum and getSumWithFilterRowCount
        // read, and the totals are queued again.
        EntryFilterChangedEvent event = new EntryFilterChangedEvent(this, entryFilterArgs);
        fireEntryFilterChangedEvent(event);
        if (event.isCancelSum()) {
            return;
        }
        Map<String, Object> argsMap = entryFilterArgs.get(0);
        AbstractGrid.GridState entryState = getEntryState();
        Map<String, Object> entryFilter = entryState.getEntryFilter();
        boolean entryFilterChanged = true;
        // The reset value must be present as a boolean in the first argument map.
        if ((boolean)argsMap.get("reset")) {
            // 清除过滤后，不表示数据变化
            entryFilterChanged = false;
        }
        entryFilter.put("entryFilterChanged", entryFilterChanged);
        entryFilter.put("filterRowIndexs", argsMap.get("rk"));

        entryState.setEntryFilter(entryFilter);

        summary();
    }

    /**
     * 用于设置清单的过滤状态
     *
     * @param entryFilterArgs 清单过滤状态参数
     */
    @SdkInternal
    public void setFilterStatus(java.util.List<Map<String, Object>> entryFilterArgs) {
        // Stores the client's hasFilter flag from the first argument, which stopSelectRow reads.
        Map<String, Object> argsMap = entryFilterArgs.get(0);
        AbstractGrid.GridState entryState = getEntryState();
        Map<String, Object> map = entryState.getEntryFilterStatus();
        map.put("hasFilter", argsMap.get("hasFilter"));
        entryState.setEntryFilterStatus(map);
    }

    private java.util.List<EntryFilterChangedListener> filterChangedListeners = new ArrayList<>();

    /**
     * 分录控件过滤变化事件监听器
     *
     * @param listener :
     */
    public void addFilterChangedListener(EntryFilterChangedListener listener) {
        filterChangedListeners.add(listener);
    }

    private void fireEntryFilterChangedEvent(EntryFilterChangedEvent event) {
        // Notifies filter listeners in registration order, each in its own plugin span.
        for (EntryFilterChangedListener listener : filterChangedListeners) {
            EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".entryFilterChanged");
            try {
                listener.entryFilterChanged(event);
            } finally {
                if (span != null) {
                    span.close();
                }
            }
        }
    }

    /**
     * 分录单元格跳到下一行时自动新增一行
     *
     * @param params 行号
     */
    public void handleGotoNextRow(Map<String, Object> params) {
        // Adds one row at the row r the client reports, selects it and starts editing there,
        // unless the page cache key BOS.setRowDataByNumberAutoAddRow holds "false".
        boolean addRowDisabled = "false".equals(getView().getPageCache().get("BOS.setRowDataByNumberAutoAddRow"));
        if (addRowDisabled) {
            return;
        }
        int rowKey = (Integer)params.get("r");
        IDataModel model = getModel();
        // 添加分录
        int[] focusRow = model.appendEntryRow(entryKey, rowKey, 1);
        if (focusRow.length != 0) {
            this.selectRows(focusRow[0], true);
            Map<String, Object> nextRowMap = new HashMap<>();
            nextRowMap.put("r", focusRow[0]);
            clientViewProxy.invokeControlMethod(getKey(), "cellStartEdit", nextRowMap);
        }
    }

    /**
     * Working state of one field's total during a summary pass: the control key, amount field and
     * currency property, the full sum, the footer value by summary type, the currency object and a
     * lazily built user format.
     */
    private static class EntrySummary {
        private String key;
        private String amountFieldKey;
        private String currencyKey;
        private BigDecimal sumValue;
        private BigDecimal floatButtomSumValue;
        private int summary;
        private DynamicObject controlDynObj;
        private FormatObject formatObject;

        public String getAmountFieldKey() {
            return amountFieldKey;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setAmountFieldKey(String amountFieldKey) {
            this.amountFieldKey = amountFieldKey;
        }

        public String getCurrencyKey() {
            return currencyKey;
        }

        public void setCurrencyKey(String currencyKey) {
            this.currencyKey = currencyKey;
        }

        public BigDecimal getSumValue() {
            return sumValue;
        }

        public void setSumValue(BigDecimal sumValue) {
            this.sumValue = sumValue;
        }

        public BigDecimal getFloatButtomSumValue() {
            return floatButtomSumValue;
        }

        public void setFloatButtomSumValue(BigDecimal floatButtomSumValue) {
            this.floatButtomSumValue = floatButtomSumValue;
        }

        public DynamicObject getControlDynObj() {
            return controlDynObj;
        }

        public void setControlDynObj(DynamicObject controlDynObj) {
            this.controlDynObj = controlDynObj;
        }

        public int getSummary() {
            return summary;
        }

        public void setSummary(int summary) {
            this.summary = summary;
        }

        /**
         * Built from the current user's format settings on first use and reused afterwards;
         * getFormatValueForDecimal sets its currency fields before each use.
         */
        private FormatObject getFormatObject() {
            if (formatObject == null) {
                IInteService inteService = (IInteService)ServiceFactory.getService(IInteService.class);
                Map<String, Object> fmt = inteService.getUserFormat(RequestContext.get().getCurrUserId());
                formatObject = getFormat(fmt);
            }
            return formatObject;
        }

        /**
         * Copies each non-empty number, time and currency format map into typed format objects
         * through a JSON round trip; the date format is taken from its string.
         */
        @SuppressWarnings("unchecked")
        private FormatObject getFormat(Map<String, Object> userFormat) {
            FormatObject result = new FormatObject();
            Map<String, Object> numberFormat = (Map<String, Object>)userFormat.get("numberFormat");
            Map<String, Object> timeFormat = (Map<String, Object>)userFormat.get("timeFormat");
            Map<String, Object> currencyFormat = (Map<String, Object>)userFormat.get("currencyFormat");
            if (!numberFormat.isEmpty()) {
                String fmt = SerializationUtils.toJsonString(numberFormat);
                result.setNumberFormat((NumberFormatObject)SerializationUtils.fromJsonString(fmt,
                    NumberFormatObject.class));
            }
            if (!timeFormat.isEmpty()) {
                String fmt = SerializationUtils.toJsonString(timeFormat);
                result.setTimeFormat((TimeFormatObject)SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
            }
            if (!currencyFormat.isEmpty()) {
                String fmt = SerializationUtils.toJsonString(currencyFormat);
                result.setCurrencyFormat((CurrencyFormatObject)SerializationUtils.fromJsonString(fmt,
                    CurrencyFormatObject.class));
            }
            result.setDateFormat(new DateFormatObject(userFormat.get("dateFormat").toString()));
            return result;
        }

        /**
         * Count totals show the row count; other totals show the footer value, empty when it is
         * null, with averages divided by the row count and zero rows giving zero.
         */
        private String getFormatValue(DecimalEdit control, int rowCount) {
            if (control.getSummary() == SummaryType.COUNT.getValue()) {
                return String.valueOf(rowCount);
            }
            BigDecimal value = getFloatButtomSumValue();
            if (value == null) {
                return "";
            }
            if (control.getSummary() == SummaryType.AVG.getValue()) {
                if (rowCount == 0) {
                    value = BigDecimal.ZERO;
                } else {
                    // Scale 32, rounding half up. For example, 10 over 3 rows
                    // gives 3.333... to 32 decimal places, which the formatting step then rounds
                    // to the field's display scale.
                    value = value.divide(new BigDecimal(rowCount), 32, RoundingMode.HALF_UP);
                }
            }
            return getFormatValueForDecimal(control, value);
        }

        /**
         * Amount totals are formatted as currency with the currency's sign, number and precision
         * and are empty without a currency; other totals are rounded to the property's scale.
         */
        private String getFormatValueForDecimal(DecimalEdit control, BigDecimal value) {
            if (control instanceof AmountEdit) {
                DynamicObject controlDynObj = getControlDynObj();
                if (controlDynObj != null && value != null) {
                    // The format object belongs to this summary and is built from the current
                    // user's format. Symbol, number and precision are set on it before formatting.
                    FormatObject formatObj = getFormatObject();
                    String currencySymbol = controlDynObj.getString("sign");
                    String currencyNumber = controlDynObj.getString(NUMBER);
                    int minimumFractionDigits = controlDynObj.getInt(AMTPRECISION);
                    formatObj.getCurrencyFormat().setCurrencySymbols(currencySymbol);
                    formatObj.getCurrencyFormat().setCurrencyNumber(currencyNumber);
                    formatObj.getCurrencyFormat().setMinimumFractionDigits(minimumFractionDigits);
                    // Voucher-style amount editors show totals without digit grouping.
                    if (((AmountEdit)control).isVoucherEditor()) {
                        formatObj.getCurrencyFormat().setGroupingUsed(false);
                    }
                    return FormatFactory.get(FormatTypes.Currency).getFormat(formatObj).format(value);
                }
                return "";
            }
            DecimalProp property = (DecimalProp)control.getProperty();
            int precision = property.getScale();
            // Rounds half up. For example, 1.231 at scale 2 shows as 1.23.
            return value.setScale(precision, RoundingMode.HALF_UP).toPlainString();
        }
    }

    /**
     * Merges the user's column configuration into the metadata columns. User rows come first in
     * their own order, only when the metadata has the column, with the metadata name and
     * recursively merged children; metadata columns the user lacks follow in metadata order.
     * Metadata [A, B, C] and user [C, X, A] give [C, A, B]. Flex columns are also collected into
     * flexGridConfig with the metadata default split and the user's split setting.
     */
    private static java.util.List<GridConfigurationRow> combineRuntimeMeta(
        java.util.List<GridConfigurationRow> metaGridConfig, java.util.List<GridConfigurationRow> userGridConfig,
        java.util.List<GridConfigurationRow> flexGridConfig) {

        // 元数据没有列配置时，直接返回
        if (CollectionUtils.isEmpty(metaGridConfig)) {
            return metaGridConfig;
        }

        // Keyed by field key in metadata order; for duplicate keys the first row is kept.
        Map<String, GridConfigurationRow> colsMetaMap = metaGridConfig.stream().collect(
            Collectors.toMap(GridConfigurationRow::getFieldKey, Function.identity(), (o1, o2) -> o1, LinkedHashMap::new));

        // 个人表格配置为空，则直接用元数据的配置值
        if (CollectionUtils.isEmpty(userGridConfig)) {
            for (GridConfigurationRow row : colsMetaMap.values()) {
                if (row instanceof FlexGridConfigRow) {
                    flexGridConfig.add(row);
                }
            }
            // Without user rows the metadata list itself is returned, and only its top-level flex
            // rows are collected.
            return metaGridConfig;
        }

        // 将用户个人表格配置与元数据配置进行合并，然后再返回。
        java.util.List<GridConfigurationRow> newMeta = new ArrayList<>(metaGridConfig.size());
        Iterator<GridConfigurationRow> it = userGridConfig.iterator();
        while (it.hasNext()) {
            // 按用户配置顺序，以用户配置为底层，生成新的配置。
            GridConfigurationRow userConfig = it.next();
            String fieldKey = userConfig.getFieldKey();
            GridConfigurationRow colMeta = colsMetaMap.get(fieldKey);
            // 仅追加元数据中的有效列。
            if (colMeta != null) {
                // 名字使用元数据的有效名称
                userConfig.setFieldName(colMeta.getFieldName());
                newMeta.add(userConfig);
                // 递归合并子列
                java.util.List<GridConfigurationRow> children = colMeta.getChildren();
                userConfig.setChildren(
                    combineRuntimeMeta(children, userConfig.getChildren(), flexGridConfig));

                if (colMeta instanceof FlexGridConfigRow) {
                    FlexGridConfigRow flexRow = new FlexGridConfigRow();
                    flexRow.copy(colMeta);
                    // 弹性域字段的默认拆分值从元数据中取
                    flexRow.setDefaultSplit(((FlexGridConfigRow)colMeta).isDefaultSplit());
                    flexRow.setFlexSplit(userConfig.getFlexSplit());
                    java.util.List<GridConfigurationRow> userChildren = userConfig.getChildren();
                    if (!userChildren.isEmpty()) {
                        java.util.List<GridConfigurationRow> flexRowChildren = new ArrayList<>(userChildren.size());
                        for (GridConfigurationRow userRow : userChildren) {
                            GridConfigurationRow flexChildRow = new GridConfigurationRow();
                            flexChildRow.copy(userRow);
                            flexRowChildren.add(flexChildRow);
                        }
                        flexRow.setChildren(flexRowChildren);
                    }
                    flexGridConfig.add(flexRow);
                }
                // Removing the matched column leaves only the metadata columns the user lacks for
                // the loop below.
                colsMetaMap.remove(fieldKey);
            }
        }
        // 处理用户配置中没有的元数据字段。
        for (GridConfigurationRow row : colsMetaMap.values()) {
            if (row instanceof FlexGridConfigRow) {
                flexGridConfig.add(row);
            }
            newMeta.add(row);
        }
        return newMeta;
    }

    @KSMethod
    @Override
    public void setPageRows(int rows) {

        // The size is saved to the user's configuration only when it differs from the current one,
        // which is why this runs before the state is updated. The grid then goes to page 1 and, if
        // onFetchPageData allows, fires the pager event and rebinds.
        storePageRows(rows);

        AbstractGrid.GridState entryState = getEntryState();
        int currentPageIndex = 1;
        entryState.setCurrentPageIndex(currentPageIndex);
        entryState.setPageRows(rows);
        if (onFetchPageData(currentPageIndex, rows)) {
            this.firePagerClick(entryState.getCurrentPageIndex(), rows);
            bindPageData(null); // 必需这样绑定，分页重新取值
        }

    }

    private void storePageRows(int rows) {
        // 个人配置保存
        String profileKey = getUserConfigProfileKey();
        EntryGridRowConfig rowConfig = new EntryGridRowConfig();
        rowConfig.setPageRows(rows);
        // 每页行数有变化时才保存
        Integer currentRows = getEntryState().getPageRows();
        if (rows != currentRows.intValue()) {
            rowConfig.store(profileKey);
        }
    }

    /**
     * User configuration key of the page size: form id and grid key joined by an underscore;
     * bindData reads the same key.
     */
    private String getUserConfigProfileKey() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return String.format("%s_%s", formId, getKey());
    }

    /**
     * 隐藏全选框
     */
    public void suppressSelectAll() {
        Map<String, Object> item = new HashMap<>();
        item.put("suppressSelectAll", true);
        getView().updateControlMetadata(getKey(), item);
    }

    /**
     * 按编码设置行数据
     *
     * @param rowData 行数据
     */
    public void setRowDataByNumber(java.util.List<Map<String, Object>> rowData) {
        EntryGridSetRowData setRowData = new EntryGridSetRowData(this);
        setRowData.setRowData(rowData);
    }

    /**
     * 保存表格列宽值到userSetting
     *
     * @param setting
     */
    public void saveGridViewWidth(Map<String, Object> setting) {
        // The setting keys are joined into one key, under which the value is added to an existing
        // saved setting or replaces it there, so in practice this takes a setting with a single key.
        Set<String> keys = setting.keySet();
        StringBuilder key = new StringBuilder();
        for (String keyPart : keys) {
            key.append(keyPart);
        }
        String k = key.toString();
        UserConfigQuery userConfigQuery = new UserConfigQuery();
        UserConfig userConfig = userConfigQuery.getUserConfig(getSettingKey(), RequestContext.get().getCurrUserId());
        String oldSetting = userConfig.getSetting();
        Map<String, Object> settingMap = new HashMap<>(setting);
        // With no saved setting the incoming map is stored whole.
        if (StringUtils.isBlank(oldSetting)) {
            getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), getSettingKey(),
                SerializationUtils.toJsonString(settingMap));
            return;
        }
        settingMap = (Map)SerializationUtils.fromJsonString(oldSetting, Map.class);

        settingMap.put(k, setting.get(k));
        getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), getSettingKey(),
            SerializationUtils.toJsonString(settingMap));
    }

    private String getSettingKey() {
        return getView().getFormShowParameter().getSettingKey();
    }

    /**
     * 默认值快速过滤
     *
     * @param filterRows filterRows
     */
    @KSMethod
    public void getGridDataByDefaultFilterRow(java.util.List<SimpleFilterRow> filterRows) {
        // Applies default filter rows without saving the query to the page cache, so
        // resetWebFilterAndSort does not restore them.
        EntryQueryParam entryQueryParam = buildDefaultFilterRows(filterRows);
        filterEntry(entryQueryParam, false);
    }

    /**
     * 传入过滤条件实现过滤功能
     *
     * @param filter filter
     */
    @KSMethod
    public void getGridDataByFilter(java.util.List<Map<String, java.util.List<Object>>> filter) {
        // Applies field conditions and saves the query, so resetWebFilterAndSort can restore them
        // after later rebinds.
        EntryQueryParam entryQueryParam = buildFilterCondition(filter);
        filterEntry(entryQueryParam, true);
    }

    /**
     * 按列排序分录数据
     *
     * @param columnName 排序列
     * @param sortStyle 排序方式
     */
    @KSMethod
    public void setRowSort(String columnName, int sortStyle) {
        // Sorts by one column, replacing any earlier sort; sort style 0 or a blank column clears
        // sorting.
        EntryQueryParam entryQueryParam = buildSortRule(columnName, sortStyle);
        filterEntry(entryQueryParam, true);
    }

    /**
     * 拖拽行时触发后台操作
     *
     * @param formIndexList 拖拽的行索引列表
     * @param toIndex 拖拽的目标索引
     */
    @KSMethod
    public void dragRows(java.util.List<Integer> formIndexList, int toIndex) {
        // Any index below -1, as target or source, ends the call without moving rows; the source
        // indexes are sorted ascending before DragEntryRow moves them.
        EntityTraceSpan span = EntityTracer.create("EntryGrid", "dragRows");
        try {
            if (span.isRealtime()) {
                span.addTag("toIndex", String.valueOf(toIndex));
                span.addLocaleTag("formIndexList", formIndexList);
            }
            // 如果拖拽目标未知，不进行处理
            if (toIndex < -1) {
                return;
            }
            int[] formIndexs = new int[formIndexList.size()];
            for (int i = 0; i < formIndexList.size(); i++) {
                // 如果拖拽的行未知，不进行处理
                if (formIndexList.get(i) < -1) {
                    return;
                }
                formIndexs[i] = formIndexList.get(i);
            }
            Arrays.sort(formIndexs);
            DragEntryRow dragEntryRow = new DragEntryRow(this.getEntryKey(), this.getKey(), this.getView(), formIndexs, toIndex);
            dragEntryRow.invokeOperation();
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 分录过滤公共方法
     *
     * @param entryQueryParam entryQueryParam
     * @param isShow 是否显示
     */
    private void filterEntry(EntryQueryParam entryQueryParam, boolean isShow) {
        // Runs a filter or sort through the model and rebinds; a null query does nothing. When a
        // listener cancels, the client is brought back to the saved query: its filters or sorting
        // are cleared when the saved query has none, then resetWebFilterAndSort reapplies what was
        // saved.
        EntityTraceSpan span = EntityTracer.create("EntryGrid", "filterEntry");
        try {
            if (span.isRealtime()) {
                span.addLocaleTag("entryQueryParam", entryQueryParam);
                span.addLocaleTag("isShow", isShow);
            }

            if (entryQueryParam == null) {
                return;
            }
            EntryGridFilterEntryEvent event = triggerBeforeFilterEntryEvent(entryQueryParam);
            if (event.isCancel()) {
                EntryQueryParam queryParamPageCache = getPageCacheQueryParam();
                if (queryParamPageCache == null || CollectionUtils.isEmpty(queryParamPageCache.getFilterItems())) {
                    this.callClientActionResetFilter(new Object[0]);

                }
                if (queryParamPageCache == null || CollectionUtils.isEmpty(queryParamPageCache.getSortItems())) {
                    this.callClientActionSetGridSorting(new Object[0]);
                }
                resetWebFilterAndSort();
                return;
            }
            IDataModel model = (IDataModel)view.getService(IDataModel.class);
            model.filterEntry(this.entryKey, entryQueryParam);
            if (isShow) {
                savePageCacheQueryParam(entryQueryParam);
            }

            // bindData with null clears the stored binding context and rebinds from the first
            // step, including the page size.
            this.bindData(null);
        } finally {
            if (span != null) {
                span.close();
            }
        }

    }

    /**
     * 设置当前表格计算合计方式
     *
     * @param totalType totalType
     */
    public void setTotalType(String totalType) {
        // An unknown total type leaves the metadata unchanged.
        TotalType totalTypeEnum = TotalType.createTotalType(totalType);
        if (totalTypeEnum != null) {
            Map<String, Object> meta = new HashMap<>(1);
            meta.put("totalType", totalTypeEnum.getValue());
            getView().updateControlMetadata(key, meta);
        }
    }

    /**
     * 设置是否显示实时输入快速过滤
     *
     * @param showAllFieldInput showAllFieldInput
     */
    public void showAllFieldInput(boolean showAllFieldInput) {
        // Sends the safi flag as control metadata.
        Map<String, Object> meta = new HashMap<>(1);
        meta.put("safi", showAllFieldInput);
        this.getView().updateControlMetadata(this.key, meta);
    }

    /**
     * Same check and count as getRowCount.
     */
    private int getFilterRowCount() {
        IDataModel model = (IDataModel)view.getService(IDataModel.class);
        if (getEntryKey() == null) {
            throw new KDBizException(BosErrorCode.bOS, ResManager.loadKDString("移动表单中配置的单据体未关联单据体。", "EntryGrid_0",
                BOS_FORM_METADATA, new Object[0]));
        }
        return model.getFilterEntryRowCount(getEntryKey());
    }

    /**
     * Filtered rows only, unlike getEntryDataEntities, which reads all rows during calculateSum.
     */
    private DynamicObject[] getFilterEntryDataEntities(int startIndex, int endIndex) {
        IDataModel model = (IDataModel)view.getService(IDataModel.class);
        return model.getFilterEntryRows(getEntryKey(), startIndex, endIndex);
    }

    /**
     * 用于客户端处理服务端过滤排序模式
     */
    private void setEntryGridPageConfig() {
        // Tells the client grid about server filter mode through setPageConfig; nothing is sent
        // otherwise.
        if (this.isServerFilterModle()) {
            Map<String, Object> returnData = new HashMap<>(1);
            returnData.put(IS_SERVERFILTERMODLE, true);
            Map<String, Object> map = new HashMap<>(1);
            map.put("grid", returnData);
            setPageConfigAction(map);
        }
    }

    /**
     * 用于更新客户端配置信息。
     *
     * @param configData configData
     */
    private void setPageConfigAction(Map<String, Object> configData) {
        // Removes any queued setPageConfig action first, so one per response reaches the client.
        IClientViewProxy proxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        proxy.removeAction("setPageConfig");
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("config", configData);
        paraMap.put("pageId", view.getPageId());
        proxy.addAction("setPageConfig", paraMap);
    }

    private void updateControlMeta() {
        // Reads the system parameters of the configured application for the root org and view type
        // 15; the root org id is cached per thread under entryGrid.rootOrgId. Only when
        // suppresscopy is true is updateControlMetadata sent, with scp set to true.
        java.util.List<Object> list = new ArrayList<>();
        list.add(this.getKey());
        Map<String, Object> map = new HashMap<>();
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        long rootOrgId = (Long)ThreadCache.get("entryGrid.rootOrgId",
            () -> ((IParameterHelperService)ServiceSvcFactory.getService(IParameterHelperService.class)).getParamRootOrgId());
        param.setOrgId(rootOrgId);// 根组织
        param.setViewType("15");// 视图编码
        Map<String, Object> devParam = ParameterReader.loadSystemParameterFromCache(param);
        if (devParam.get(SUPPRESS_COPY) != null && Boolean.parseBoolean(String.valueOf(devParam.get(SUPPRESS_COPY)))) {
            map.put("scp", true);
            list.add(map);
        }
        if (!map.isEmpty()) {
            this.clientViewProxy.addAction("updateControlMetadata", list);
        }
    }

    public boolean isServerFilterModle() {
        // True when the model context variable or the page cache flag is set, and the flag is then
        // written back so later calls find it in the page cache. Otherwise the bill parameter
        // field decides, false when the parameters lack it. Any exception is logged and treated as
        // false.
        try{
            IPageCache pageCache = this.getView().getPageCache();
            if (Boolean.TRUE.equals(getModel().getContextVariable(MODEL_BOSENTRYSERVERFILTERSORT))
                || STR_TRUE.equals(pageCache.get(MODEL_BOSENTRYSERVERFILTERSORT))) {
                pageCache.put(MODEL_BOSENTRYSERVERFILTERSORT, STR_TRUE);
                return true;
            }
            DynamicObject billParamObj = ParameterReader.getBillParameter(this.getView().getEntityId());
            if (billParamObj == null || !billParamObj.getDataEntityType().getProperties().containsKey(BOS_SERVERFILTERMODLE)) {
                return false;
            }
            return billParamObj.getBoolean(BOS_SERVERFILTERMODLE);
        }catch (Exception e){
            log.error("判断当前表单是否开启后端过滤排序模式异常：",e);
        }
        return false;
    }

    private EntryQueryParam buildDefaultFilterRows(java.util.List<SimpleFilterRow> filterRows) {
        // Sets the default filter rows on the model's query parameter for this entry; no rows or
        // no parameter give null, which filterEntry ignores.
        if (CollectionUtils.isEmpty(filterRows)) {
            return null;
        }
        EntryQueryParam param = getModel().getEntryQueryParam(entryKey);
        if (param == null) {
            return null;
        }
        param.setDefaultFilterRows(filterRows);
        return param;
    }

    private EntryQueryParam buildFilterCondition(java.util.List<Map<String, java.util.List<Object>>> filterList) {
        // Edits the model's query parameter: each listed field loses its existing conditions and,
        // unless the first entry's value list is empty, gets a new condition with its compare type
        // and value, or the whole value list when there are several. An empty first value list
        // clears all listed fields; a null first value skips the field.
        if (CollectionUtils.isEmpty(filterList)) {
            return null;
        }
        EntryQueryParam param = getModel().getEntryQueryParam(entryKey);
        if (param == null) {
            return null;
        }

        boolean isReset = false;
        if (filterList.get(0).get(FILTER_VALUE).isEmpty()) {
            // 如果 value为空，则只清除字段上的过滤条件
            isReset = true;
        }
        for (Map<String, java.util.List<Object>> map : filterList) {
            String fieldName = map.get(FILTER_FIELDNAME).get(0).toString();
            java.util.List<EntryFilterItemInfo> itemInfoList = param.getFilterItems();
            if (itemInfoList == null) {
                itemInfoList = new ArrayList<>(10);
            }
            if (!itemInfoList.isEmpty()) {
                Iterator<EntryFilterItemInfo> iterator = itemInfoList.iterator();
                while (iterator.hasNext()) {
                    EntryFilterItemInfo itemInfo = iterator.next();
                    String oldFieldName = itemInfo.getPropName();
                    if (fieldName.equals(oldFieldName)) {
                        iterator.remove();
                    }
                }
            }
            if (!isReset) {
                // 如果 value不为空，更新对应字段的过滤条件
                String compareTypeId = map.get(FILTER_COMPARE).get(0).toString();
                if (CollectionUtils.isEmpty(map.get(FILTER_VALUE)) || map.get(FILTER_VALUE).get(0) == null) {
                    // 参数值为null,则忽略
                    continue;
                }
                EntryFilterItemInfo newItemInfo =
                    new EntryFilterItemInfo(fieldName, map.get(FILTER_VALUE).get(0).toString(), compareTypeId);
                if (map.get(FILTER_VALUE).size() > 1) {
                    newItemInfo = new EntryFilterItemInfo(fieldName, map.get(FILTER_VALUE), compareTypeId);
                }
                // 设置基础资料显示属性
                IDataEntityProperty property = getModel().getProperty(fieldName);
                newItemInfo.setDisplayProps(EntityTypeUtil.getBasedataDisplayProps(property));

                // 设置基础资料名称属性
                newItemInfo.setRealFieldName(
                    GridConfigRenderUtils.getBasedataPropRefDisplayName(getView().getControl(fieldName)));
                itemInfoList.add(newItemInfo);
            }
        }
        return param;
    }

    private EntryQueryParam buildSortRule(String fieldName, int sortStyle) {
        // Display properties and the referenced display name are set for base data columns, as for
        // filter conditions.
        EntryQueryParam param = getModel().getEntryQueryParam(entryKey);
        if (param == null) {
            return null;
        }
        java.util.List<EntrySortItemInfo> itemInfoList = null;
        // sortStyle 0：不排序
        if (StringUtils.isNotBlank(fieldName) && sortStyle != 0) {
            itemInfoList = new ArrayList<>(1);
            EntrySortItemInfo sortItemInfo = new EntrySortItemInfo();
            sortItemInfo.setSortColumnName(fieldName);
            sortItemInfo.setSortStyle(sortStyle);
            // 设置基础资料显示属性
            IDataEntityProperty property = getModel().getProperty(fieldName);
            sortItemInfo.setDisplayProps(EntityTypeUtil.getBasedataDisplayProps(property));
            // 设置基础资料名称属性
            sortItemInfo.setRealFieldName(
                GridConfigRenderUtils.getBasedataPropRefDisplayName(getView().getControl(fieldName)));
            itemInfoList.add(sortItemInfo);
        }
        param.setSortItems(itemInfoList);

        return param;
    }

    private java.util.List<Integer> getFilterRkList() {
        // Row keys of all filtered rows, or null when no row passes the filter.
        IDataModel model = (IDataModel)view.getService(IDataModel.class);
        int filterEntryRowCount = model.getFilterEntryRowCount(getEntryKey());
        if (filterEntryRowCount <= 0) {
            return null;
        }
        return model.getFilterEntryRowKeys(getEntryKey(), 0, filterEntryRowCount);
    }

    /**
     * 还原前端的过滤与排序状态
     */
    private void resetWebFilterAndSort() {
        // Restores the saved filter and sort on the client after rebinding. In filter-and-sort
        // mode each saved condition is sent as k, v and cp and the sort as a column-to-style map;
        // otherwise the client filter and sort are cleared and the saved query removed.
        EntryQueryParam queryParamPageCache = getPageCacheQueryParam();
        if (queryParamPageCache == null || !queryParamPageCache.needFilterAndSort()) {
            return;
        }

        if (getModel().isFilterAndSortModel(entryKey)) {
            java.util.List<EntryFilterItemInfo> filterItems = queryParamPageCache.getFilterItems();
            if (!CollectionUtils.isEmpty(filterItems)) {
                java.util.List<Map<String, Object>> list = new ArrayList<>(filterItems.size());
                for (EntryFilterItemInfo itemInfo : filterItems) {
                    Map<String, Object> filterMap = new HashMap<>();
                    filterMap.put("k", itemInfo.getPropName());
                    filterMap.put("v", filterItemInfoValueHandle(itemInfo));
                    filterMap.put("cp", Collections.singletonList(itemInfo.getCompareType()));
                    list.add(filterMap);
                }
                this.callClientActionResetFilter(list);
            }
            java.util.List<EntrySortItemInfo> sortItems = queryParamPageCache.getSortItems();
            if (!CollectionUtils.isEmpty(sortItems)) {
                Map<String, Object> sortMap = new HashMap<>(sortItems.size());
                for (EntrySortItemInfo sortItem : sortItems) {
                    sortMap.put(sortItem.getSortColumnName(), sortItem.getSortStyle());
                }
                this.callClientActionSetGridSorting(sortMap);
            }
        } else {
            java.util.List<EntryFilterItemInfo> filterItems = queryParamPageCache.getFilterItems();
            if (!CollectionUtils.isEmpty(filterItems)) {
                this.callClientActionResetFilter(new Object[0]);

            }
            java.util.List<EntrySortItemInfo> sortItems = queryParamPageCache.getSortItems();
            if (!CollectionUtils.isEmpty(sortItems)) {
                this.callClientActionSetGridSorting(new Object[0]);
            }
            removePageCacheQueryParam();
        }
    }

    private void callClientActionSetGridSorting(Object parameter) {
        // Replaces any queued call of the same method, so only the last parameter reaches the
        // client.
        this.clientViewProxy.removeInvokeControlMethod(this.getKey(), CLIENTACTIONS_SETGRIDSORTING);
        this.clientViewProxy.invokeControlMethod(this.getKey(), CLIENTACTIONS_SETGRIDSORTING, parameter);
    }

    private void callClientActionResetFilter(Object parameter) {
        this.clientViewProxy.removeInvokeControlMethod(this.getKey(), CLIENTACTIONS_RESETFILTER);
        this.clientViewProxy.invokeControlMethod(this.getKey(), CLIENTACTIONS_RESETFILTER, parameter);
    }

    private Object filterItemInfoValueHandle(EntryFilterItemInfo itemInfo) {
        // Turns a condition value into the client's list form: date time values in a list are
        // joined with commas into one element, e.g. two dates become "d1,d2"; other lists pass
        // through and a single value is wrapped in a list.
        Control control = this.getView().getControl(itemInfo.getPropName());
        if (itemInfo.getValue() instanceof java.util.List) {
            java.util.List itemInfoList =
                (java.util.List)itemInfo.getValue();
            if (control instanceof DateTimeEdit) {
                StringBuilder strBuilder = new StringBuilder();
                // 用逗号分隔
                for (int i = 0; i < itemInfoList.size(); i++) {
                    strBuilder.append(itemInfoList.get(i));
                    if (i < itemInfoList.size() - 1) {
                        strBuilder.append(",");
                    }
                }
                return Collections.singletonList(strBuilder);
            } else {
                return itemInfoList;
            }
        } else {
            return Collections.singletonList(itemInfo.getValue());
        }
    }

    private void savePageCacheQueryParam(EntryQueryParam queryParam) {
        IPageCache pageCache = getView().getPageCache();
        pageCache.put(this.getPageCacheQueryParamKey(), SerializationUtils.toJsonString(queryParam));
    }

    private void removePageCacheQueryParam() {
        IPageCache pageCache = getView().getPageCache();
        pageCache.remove(this.getPageCacheQueryParamKey());
    }

    private EntryQueryParam getPageCacheQueryParam() {
        IPageCache pageCache = getView().getPageCache();
        String str = pageCache.get(this.getPageCacheQueryParamKey());
        if (str == null) {
            return null;
        }
        return (EntryQueryParam)SerializationUtils.fromJsonString(str, EntryQueryParam.class);
    }

    private String getPageCacheQueryParamKey() {
        // Page cache key of the saved query, e.g. entryQueryParam.entryentity.
        return "entryQueryParam." + this.entryKey;
    }

    private int getSumWithFilterRowCount() {
        // Row count used by count and average totals; by default the filtered row count of the
        // entry.
        int rowCount = getRowCount();
        AbstractGrid.GridState entryState = getEntryState();
        Map<String, Object> entryFilter = entryState.getEntryFilter();
        int count = getModel().getEntryRowCount(entryKey);
        if (!this.isServerFilterModle() && isSumWithFilter() && isNeedPaged()
            && count <= getModel().getEntryPageSize() && count > getModel().getEntryEntity(entryKey).size()) {
            // As in calculateSum, only the rows of the current page count when the entry's rows are
            // not all loaded. For example, page 3 of 23 rows at 10 per page gives 3 rows.
            int startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
            int endIndex = Math.min(startIndex + getPageRow(), getRowCount());
            endIndex = Math.max(startIndex, endIndex);
            rowCount = endIndex - startIndex;
        }
        // Under an active client filter the count becomes the number of rows the client reported
        // as visible.
        if (!this.isServerFilterModle() && isClientEntryFilterChanged()) {
            rowCount = ((java.util.List<Integer>)entryFilter.get("filterRowIndexs")).size();
        }
        return rowCount;
    }

    private boolean isClientEntryFilterChanged() {
        // True only with sumWithFilter set and a stored entryFilterChanged of true.
        Map<String, Object> entryFilter = getEntryState().getEntryFilter();
        return isSumWithFilter() && (entryFilter.get("entryFilterChanged") instanceof Boolean)
            && (boolean)entryFilter.get("entryFilterChanged");
    }

    private EntryGridFilterEntryEvent triggerBeforeFilterEntryEvent(EntryQueryParam queryParam) {
        // Every listener sees the same event, and any of them can cancel the filter.
        EntryGridFilterEntryEvent event = new EntryGridFilterEntryEvent(this, queryParam);
        for (EntryGridFilterEntryListener listener : filterEntryListeners) {
            EntityTraceSpan span =
                EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".beforeFilterEntry");
            try {
                listener.beforeFilterEntry(event);
            } finally {
                if (span != null) {
                    span.close();
                }
            }
        }
        return event;
    }

    /**
     * 分录过滤事件监听器列表。
     */
    private java.util.List<EntryGridFilterEntryListener> filterEntryListeners = new ArrayList<>();

    /**
     * 分录行数据筛选事件监听器
     *
     * @param filterEntryListener filterEntryListener
     */
    @KSMethod
    public void addFilterEntryListener(EntryGridFilterEntryListener filterEntryListener) {
        this.filterEntryListeners.add(filterEntryListener);
    }

    /**
     * 分录行数据筛选事件监听器列表
     */
    public java.util.List<EntryGridFilterEntryListener> getFilterEntryListeners() {
        return filterEntryListeners;
    }

    private Map<String, java.util.List<GridConfigurationRow>> listToMap(
        java.util.List<Map<String, java.util.List<GridConfigurationRow>>> lsit) {
        Map<String, java.util.List<GridConfigurationRow>> map = new HashMap<String, java.util.List<GridConfigurationRow>>();
        for (Map<String, java.util.List<GridConfigurationRow>> listMap : lsit) {
            map.putAll(listMap);
        }
        return map;
    }

    @SdkInternal
    public void setChildMustInput(String policy, boolean value, int row, String key) {
        // A blank policy becomes s; the field key k, row r and mi flag go to the client's
        // must-input state.
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }
        Map<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("o", policy);
        fieldMap.put("k", key);
        fieldMap.put("r", row);
        fieldMap.put("mi", value);
        this.clientViewProxy.setMustInputState(this.key, fieldMap);
    }
}
