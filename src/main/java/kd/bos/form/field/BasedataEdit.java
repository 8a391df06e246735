/*
 * Drives a base data reference field: it builds list-selection parameters with their filter set,
 * opens the picker, quick-add and detail forms, writes picked records into the data model and
 * answers lookups typed into the field. The picker flow runs click, then
 * createAndSetListShowParameter, the opened list, then closedCallBack, modelSetValue and the
 * after-select listeners. Typed input goes through getLookUpList, setItemByNumber or
 * setItemByIdFromClient, which reuse the same builder so typed values obey the same filters.
 * Shared state includes qFilters mirrored in the page cache, is_F7Click, searchFilter left by a
 * lookup, and useOrgIds, which setParamUseOrgId fills before addFilter reads it.
 */
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseDataControllerService;
import kd.bos.base.BaseShowParameter;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.MobileFormPosition;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ITreeEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.MobileListF7Config;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryViewType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.AddFuzzySearchEvent;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeBasedataSetValueEvent;
import kd.bos.form.field.events.BeforeBasedataSetValueListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.field.events.CellTipsClickEvent;
import kd.bos.form.field.events.CellTipsClickListener;
import kd.bos.form.field.events.FuzzySearchsListener;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.lang.Lang;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.query.impl.BaseData;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.parameter.MobileListParam;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.DispatchService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * Implements ICloseCallBack so the picker and quick-add forms opened here report back through
 * closedCallBack. The callback is matched by this control's key, which
 * createAndSetListShowParameter and createAndSetBaseShowParameter store on the CloseCallBack.
 */
@SdkPublic
@KSObject
public class BasedataEdit extends FieldEdit implements ICloseCallBack {
    private static final Log log = LogFactory.getLog(BasedataEdit.class);

    /**
     * Threshold shared by two paths. closedCallBack pauses entry grid cell refresh when at least
     * this many rows come back for a single-select entry field. modelSetValue suspends rules and
     * property-changed handling when batchFirePropChanged is on. With 5 selected rows both apply;
     * with 4 neither does.
     */
    private static final int STOP_REFRESH_GRID_ROW_SIZE = 5;
    /**
     * Resource project passed to ResManager.loadKDString for every message text this control shows
     * or throws.
     */
    private final static String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * Span type and tag names used with EntityTracer. "plugin" marks listener calls, and the
     * control name marks this control's own steps and traced exceptions.
     */
    private static final String SPAN_TYPE_PLUGIN = "plugin";
    private static final String SPAN_TYPE_BASEDATAEDIT = "BasedataEdit";
    private static final String SPAN_TAG_FIELDKEY = "fieldKey";
    private static final String SPAN_TAG_BASEENTITYID = "baseEntityId";

    /**
     * Created lazily by addBeforeF7SelectListener and left null until the first registration.
     * fireBeforeF7SelectEvent reads this list on this control and also on a tiled-view twin
     * control bound to the same field.
     */
    protected List<BeforeF7SelectListener> beforeF7SelectListeners;

    protected List<BeforeQuickAddNewListener> beforeQuickAddNewListeners;

    protected List<BasedataFuzzySearchListener> fuzzySearchListeners;

    /**
     * Created eagerly, so viewDetail can iterate it without a null check. Each consumer may cancel
     * opening the detail form.
     */
    List<Consumer<BeforeF7ViewDetailEvent>> beforeF7ViewDetailListeners = new ArrayList<>();

    protected List<CellTipsClickListener> cellTipsClickListeners;

    /**
     * Consulted only by getBindingBasedataValue, and only when the property returns an array
     * binding value.
     */
    protected List<BasedataEditListener> basedataEditListeners;

    protected List<AfterF7SelectListener> afterF7SelectListeners;

    /**
     * Created eagerly because both modelSetHeadValue and modelSetEntryValue iterate it
     * unconditionally before writing.
     */
    private List<BeforeBasedataSetValueListener> beforeBasedataSetValueListeners = new ArrayList<>();

    /**
     * Copied into the list parameter's show-used flag. When false, the list is also marked as
     * opened by filter through setF7ClickByFilter.
     */
    protected boolean is_ShowUsed = true;

    /**
     * For entry fields this decides two things. It sets whether the picker allows several rows. It
     * also sets whether modelSetEntryValue spreads the picked rows over consecutive entry rows, or
     * takes only the first.
     */
    private boolean f7MultipleSelect = true;

    /**
     * Used only when multi-select is off. The single picked value is then also copied into every
     * empty row of the entry (batchFill).
     */
    private boolean f7BatchFill = true;

    /**
     * Gate for showFrequent; when false, no frequently-used data is pushed to the client.
     */
    private boolean is_ShowFrequent;

    /**
     * Enables the rule and property-changed suspension in modelSetValue for selections of
     * STOP_REFRESH_GRID_ROW_SIZE rows or more.
     */
    private boolean batchFirePropChanged = false;

    /**
     * Compared with each comma-separated element of a base data type's inheritPath in
     * isBaseTreeTpl.
     */
    private static final String BASE_TREE_TPL = "b0d31cea000001ac";

    @SimplePropertyAttribute(name = "ShowFrequent")
    public boolean isShowFrequent() {
        return is_ShowFrequent;
    }

    public void setShowFrequent(boolean isShowFrequent) {
        this.is_ShowFrequent = isShowFrequent;
    }

    // 控件显示样式
    private int displayStyle;

    /**
     * displayStyle steers the lookup page size in getLookUpData. 0 uses the fuzzy-search setting's
     * page size; any other value fixes the top to 50 rows.
     */
    @SimplePropertyAttribute
    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * When non-empty, viewDetail opens this form id instead of the base entity id.
     */
    private String layoutId;

    @SimplePropertyAttribute(name = "RefLayout")
    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * True when a layout id is configured. viewDetail uses it to choose the form id to open.
     */
    private boolean hasLayout() {
        return StringUtils.isNotEmpty(layoutId);
    }

    @SimplePropertyAttribute(name = "ShowUsed")
    @DefaultValueAttribute("true")
    public boolean isShowUsed() {
        return this.is_ShowUsed;
    }

    public void setShowUsed(boolean isShowUsed) {
        this.is_ShowUsed = isShowUsed;
    }

    @SimplePropertyAttribute(name = "F7MultipleSelect")
    @DefaultValueAttribute("true")
    public boolean isF7MultipleSelect() {
        return f7MultipleSelect;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    @SimplePropertyAttribute(name = "F7BatchFill")
    @DefaultValueAttribute("true")
    public boolean isF7BatchFill() {
        return f7BatchFill;
    }

    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }

    public boolean isBatchFirePropChanged() {
        return batchFirePropChanged;
    }

    public void setBatchFirePropChanged(boolean batchFirePropChanged) {
        this.batchFirePropChanged = batchFirePropChanged;
    }

    /**
     * Passed to BasedataProp.getBindingBasedataValue to pick what the bound value shows. An
     * afterBindingData listener can still override it per binding.
     */
    protected String displayProp;

    /**
     * 基础资料字段自定义过滤条件
     */
    @KSMethod
    public QFilter getQFilter() {
        // Returns only the first filter of the list, or null when none is set; the rest stay
        // available through getQFilters.
        if (getQFilters() == null || getQFilters().isEmpty()) {
            return null;
        } else {
            return getQFilters().get(0);
        }
    }

    /**
     * In-memory copy of the custom filters. setQFilters also writes them to the page cache under
     * "<controlKey>_prop_qfilter" as a JSON list of serialized strings. A control instance that
     * starts with a null field can therefore restore them in getQFilters.
     */
    protected List<QFilter> qFilters;

    @KSMethod
    public void setQFilter(QFilter qFilter) {
        // getQFilters is called first so that filters already cached are restored before
        // appending. Without it, a new instance would cache only the newest filter and drop the
        // earlier ones.
        if (getQFilters() == null) {
            qFilters = new ArrayList<>();
        }
        qFilters.add(qFilter);
        setQFilters(qFilters);
    }

    /**
     * Replaces the whole cache entry, not just appends. Two filters become a JSON array of two
     * serialized strings. The field is assigned last, after the cache write.
     */
    public void setQFilters(List<QFilter> qFilters) {
        List<String> filters = new ArrayList<String>(10);
        for (QFilter qFilter : qFilters) {
            filters.add(qFilter.toSerializedString());
        }
        String cacheKey = String.format("%s_%s_%s", this.getKey(), "prop", "qfilter");
        IPageCache pageCache = (IPageCache) this.getView().getService(IPageCache.class);
        pageCache.put(cacheKey, SerializationUtils.toJsonString(filters));
        this.qFilters = qFilters;
    }

    /**
     * Restores from the page cache only while the field is still null. Once the field is set, it
     * wins over the cache. Returns null when neither holds anything.
     */
    public List<QFilter> getQFilters() {
        String cacheKey = String.format("%s_%s_%s", this.getKey(), "prop", "qfilter");

        IPageCache pageCache = (IPageCache) this.getView().getService(IPageCache.class);
        if (qFilters == null && pageCache.get(cacheKey) != null) {
            List<String> filters = SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), String.class);
            qFilters = new ArrayList<>(10);
            for (String filter : filters) {
                qFilters.add(QFilter.fromSerializedString(filter));
            }
        }
        return qFilters;
    }

    @SimplePropertyAttribute
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * Passed into the binding value as the edit search property. An afterBindingData listener may
     * replace slot 2 of the array binding value with its own.
     */
    protected String editSearchProp;

    @SimplePropertyAttribute
    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /**
     * Key of a flex edit control driven by this field. When non-empty (isFlex), changing the
     * selected base data resets the flex control's stored value to 0. createFlexEditMeta then
     * rebuilds the flex editor for the row.
     */
    private String flexKey;

    @SimplePropertyAttribute
    public String getFlexKey() {
        return flexKey;
    }

    public void setFlexKey(String flexKey) {
        this.flexKey = flexKey;
    }

    /**
     * 基础资料过滤事件
     *
     * @param listener
     */
    @KSMethod
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (beforeF7SelectListeners == null) {
            beforeF7SelectListeners = new ArrayList<>();
        }
        beforeF7SelectListeners.add(listener);
    }

    List<FuzzySearchsListener> fuzzzySearchListeners = new ArrayList<>();

    public void addFuzzzySearchListeners(FuzzySearchsListener fuzzySearchListener) {
        if (fuzzySearchListeners == null) {
            fuzzySearchListeners = new ArrayList<>();
        }
        fuzzzySearchListeners.add(fuzzySearchListener);
    }

    /**
     * 基础资料选中事件
     *
     * @param listener
     */
    @KSMethod
    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        // Listeners run after a value has been chosen: from the picker in closedCallBack, or from
        // typed input in setItemByNumber and setItemByIdFromClient.
        if (afterF7SelectListeners == null) {
            afterF7SelectListeners = new ArrayList<>();
        }
        afterF7SelectListeners.add(listener);
    }

    /**
     * 增加 beforeF7ViewDetail listener，基础资料类型的字段在查看详情前触发的事件
     *
     * @param listener 查看详情后打开的 form 数据包操作的监听器
     */
    public void addBeforeF7ViewDetailListener(Consumer<BeforeF7ViewDetailEvent> listener) {
        // No null check is needed here because the list is created with the field.
        beforeF7ViewDetailListeners.add(listener);
    }

    /**
     * 基础资料模糊搜索监听
     *
     * @param listener
     */
    public void addBasedataFuzzySearchListener(BasedataFuzzySearchListener listener) {
        // These listeners run in getLookUpData after the query and may replace the rows returned
        // to the client.
        if (fuzzySearchListeners == null) {
            fuzzySearchListeners = new ArrayList<>();
        }
        fuzzySearchListeners.add(listener);
    }

    /**
     * 注册tips单元格点击事件的回调方法
     *
     * @param listener
     */
    public void addTipsClickListener(CellTipsClickListener listener) {
        // Lazily created. cellTipsClick notifies every registered listener in order.
        if (this.cellTipsClickListeners == null) {
            this.cellTipsClickListeners = new ArrayList<>();
        }
        this.cellTipsClickListeners.add(listener);
    }

    public void addBasedataEditListener(BasedataEditListener listener) {
        if (basedataEditListeners == null) {
            basedataEditListeners = new ArrayList<>();
        }
        basedataEditListeners.add(listener);
    }

    /**
     * 基础资料新增下拉
     *
     * @param listener
     */
    @KSMethod
    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        // Lazily created. fireBeforeQuickAddNew walks this list and stops at the first cancel.
        if (beforeQuickAddNewListeners == null) {
            beforeQuickAddNewListeners = new ArrayList<>();
        }
        beforeQuickAddNewListeners.add(listener);
    }

    /**
     * 基础资料字段动态设值监听器
     *
     * @param listener
     */
    @KSMethod
    public void addBeforeBasedataSetValueListener(BeforeBasedataSetValueListener listener) {
        // Listeners see the picked rows and the target row index before anything is written.
        // Cancelling stops the write entirely.
        beforeBasedataSetValueListeners.add(listener);
    }

    /**
     * 获取实体主键属性
     *
     * @param mainEntityType
     * @return
     */
    protected IDataEntityProperty getPrimaryKeyProp(EntityType mainEntityType) {
        // Builds the property path "<entityName>.<primaryKeyName>" and looks it up on the same
        // type. For example, an entity named x with key id is resolved through "x.id".
        return mainEntityType.findProperty(String.format("%s.%s", mainEntityType.getName(), mainEntityType.getPrimaryKey().getName()));
    }

    /**
     * Reads this field at the given row. Returns null when no base data is chosen, which
     * viewDetail treats as nothing to show.
     */
    protected Object getPkId(int rowIndex) {
        IDataModel model = (IDataModel) view.getService(IDataModel.class);
        IDataEntityProperty property = getProperty();
        DynamicObject baseObject = (DynamicObject) model.getValue(property.getName(), rowIndex);
        if (baseObject == null) {
            return null;
        }
        return baseObject.getPkValue();
    }

    /**
     * Indirection over getModel so subclasses can supply a different model; getPkIds,
     * setItemByNumber and the item setters read through it.
     */
    protected IDataModel getDataModel() {
        return this.getModel();
    }

    /**
     * Resolves the row for the event: the entry's current row for entry fields, otherwise 0.
     * Returns false at once when the entry has no rows, so no picker opens. Merged listener
     * filters are added before the cancel check; the data permission filter is added on both
     * paths.
     */
    protected boolean triggerBeforeF7(ListShowParameter para, String sourceMethod) {
        int row = 0;
        if (this.getProperty().getParent() instanceof EntryType) {
            row = this.getView().getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());

            if (this.getView().getModel().getEntryRowCount(this.getProperty().getParent().getName()) == 0) {
                return false;
            }
        }

        BeforeF7SelectEvent evt = fireBeforeF7SelectEvent(para, sourceMethod, row);
        if (evt != null) {
            for (QFilter qFilter : evt.getCustomQFilters()) {
                if (qFilter != null) {
                    para.getListFilterParameter().getQFilters().add(qFilter);
                }
            }
            if (evt.isCancel()) {
                buildDataPermissionFilter(para);
                return false;
            }
        }

        buildDataPermissionFilter(para);

        return true;
    }

    /**
     * 构建基础资料列表展示时附带的数据过滤条件
     *
     * @param para
     */
    private void buildDataPermissionFilter(ListShowParameter para) {
        // The permission filter depends on the show-used and show-approved flags already set on
        // the parameter. It must therefore run after createAndSetListShowParameter has set them.
        List<QFilter> buildDataPermissionFilter = FilterUtil.buildDataPermissionFilter(getBaseEntityId(), para.isShowUsed(), para.isShowApproved());
        para.getListFilterParameter().getQFilters().addAll(buildDataPermissionFilter);
    }

    /**
     * 获取多类别提示语
     *
     * @return
     */
    @SdkInternal
    protected String getItemTypeName() {
        // Overridable message shown when the base entity id is blank, as happens for a
        // multi-category field with no type chosen yet.
        return ResManager.loadKDString("请先选择多类别基础资料类型！", "BasedataEdit_0", BOS_FORM_METADATA, new Object[0]);
    }

    /**
     * Returns true after showing a tip when the base entity id is blank, telling callers to stop.
     * A base entity without a list form config raises a traced business exception instead. Returns
     * false when both checks pass.
     */
    private boolean checkNullException() {
        String entityId = getBaseEntityId();
        if (StringUtils.isBlank(entityId)) {
            getView().showTipNotification(getItemTypeName());
            return true;
        }
        if (FormMetadataCache.getListFormConfig(entityId) == null) {
            KDBizException e = new KDBizException(ResManager.loadKDString("当前基础资料未设计F7列表。", "BasedataEdit_1", "bos-form-metadata", new Object[0]));
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
            tags.put(SPAN_TAG_BASEENTITYID, entityId);
            EntityTracer.throwException(SPAN_TYPE_BASEDATAEDIT, "checkNullException", null, e, tags);
            throw e;
        }
        return false;
    }

    /**
     * Central builder shared by the picker, lookups and typed input. It returns null when the
     * property is missing, the entity id is blank, the entry has no rows, or a before-select
     * listener cancels. Callers treat null as "do nothing". The order of steps decides which
     * filters survive.
     */
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        ListShowParameter para = null;
        BasedataProp prop = (BasedataProp) this.getProperty();
        if (prop != null) {
            // Mobile views build their own list parameters and skip checkNullException, since
            // createShowMobileListForm throws if the mobile list form is missing.
            if (getView() instanceof IMobileView) {
                para = createShowMobileListForm(prop);
            } else {
                if (this.checkNullException()) {
                    return null;
                }
                para = createShowListForm(prop);
            }
        }
        if (para == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Diagnostic logging, active only when flex output logging is on and the field is an
        // organization property. The first part is logged after addFilter; the builder is then
        // reset for the remaining stages.
        if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
            String orgFunc = ((OrgProp) prop).getOrgFunc();
            String params = SerializationUtils.toJsonString(para.getCustomParams());
            builder.append("BasedataEdit - createAndSetListShowParameter createShowListForm: prop.OrgFunc: ")
                    .append(orgFunc).append(", para.custemParam: ").append(params).append("\n");
        }
        // Pre-selects the current value in the list.
        para.setSelectedRows(this.getPkIds());
        para.setShowApproved(true);
        para.setShowUsed(this.is_ShowUsed);
        // Must run before addFilter: setParamUseOrgId refills useOrgIds, which getOtherFilters
        // reads when addFilter builds the filter set.
        setParamUseOrgId(para, prop);

        // 设置版本控制时点
        setVersionControlDate(para);

        // The callback carries the control key but no action id. closedCallBack uses that to tell
        // a picker result from a quick-add result, which carries "_Quick_Add_New_".
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(getKey());
        para.setCloseCallBack(closeCallBack);
        // addFilter installs a new ListFilterParameter. Any filter parameter set earlier by
        // createShowListForm is replaced, and every later filter is appended to this new list.
        this.addFilter(para);
        if (!this.isShowUsed()) {
            para.setF7ClickByFilter(true);
        }
        para.setShowFrequent(isShowFrequent());

        if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
            String orgFunc = ((OrgProp) prop).getOrgFunc();
            String params = SerializationUtils.toJsonString(para.getCustomParams());
            builder.append("BasedataEdit - createAndSetListShowParameter addFilter: prop.OrgFunc: ")
                    .append(orgFunc).append(", para.custemParam: ").append(params);
            log.info(builder.toString());
        }

        // Runs after addFilter so listener filters and the permission filter are appended to the
        // list that will actually be used.
        if (!this.triggerBeforeF7(para, sourceMethod)) {
            return null;
        }

        // Starts a fresh log buffer; whatever it collects is logged once before returning.
        builder = new StringBuilder();
        if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
            String orgFunc = ((OrgProp) prop).getOrgFunc();
            String params = SerializationUtils.toJsonString(para.getCustomParams());
            builder.append("BasedataEdit - createAndSetListShowParameter triggerBeforeF7: prop.OrgFunc: ")
                    .append(orgFunc).append(", para.custemParam: ").append(params);
        }

        // 找回记录，支持分段检索
        if (this.getSearchFilter() != null) {
            // searchFilter is left by getLookUpData before it calls this method. Because it stays
            // on the field, every later build also includes it.
            para.getListFilterParameter().getQFilters().add(this.getSearchFilter());
        }
        // 非F7点击时，支持基础资料的二开过滤
        if (!is_F7Click) {
            // Typed lookups, not picker clicks, let base data controller plugins, configured on
            // the base entity's metadata, add core filters. The event is marked with the fuzzy
            // source and carries the calling method name.
            BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, para, BasedataControllerSourceEnum.FUZZY,
                    null, sourceMethod);
            BasedataEntityType dt = this.getMainEntityType();
            List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());

            for (IBasedataController controller : controllers) {
                controller.buildBaseDataCoreFilter(event);
            }
            if (!event.getQfilters().isEmpty()) {
                para.getListFilterParameter().getQFilters().addAll(event.getQfilters());
            }
        }

        // Marks the list as permitted to open.
        para.setHasRight(true);

        if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
            String orgFunc = ((OrgProp) prop).getOrgFunc();
            String params = SerializationUtils.toJsonString(para.getCustomParams());
            builder.append("BasedataEdit - createAndSetListShowParameter return: prop.OrgFunc: ")
                    .append(orgFunc).append(", para.custemParam: ").append(params);
        }

        // Non-empty only when diagnostic logging was active above.
        if (builder.length() > 0) {
            log.info(builder.toString());
        }

        return para;
    }

    /**
     * 设置版本控制时点。若页面控制字段有值，则用该值做为查询时点；否则，系统默认时点
     *
     * @param para
     */
    protected void setVersionControlDate(ListShowParameter para) {
        // Only applies when name versioning is on for the base entity and the bill type defines a
        // version-control field. Only a Date value is sent, formatted as yyyy-MM-dd in the default
        // time zone. Otherwise no version point is set and the system default applies.
        if (NameVersionService.getInstance().enableNameVersionControl(this.getBaseEntityId())) {

            if (!StringUtils.isEmpty(this.getModel().getDataEntityType().getVersionControl())) {
                Object date = this.getModel().getValue(this.getModel().getDataEntityType().getVersionControl());
                if (date instanceof Date) {
                    // 格式化
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    para.setCustomParam("versioncontrol", sf.format(date));
                }
            }
        }
    }

    /**
     * Reads the field without a row index and returns an empty array when no value is set,
     * otherwise a one-element array with its primary key.
     */
    protected Object[] getPkIds() {
        IDataModel model = this.getDataModel();
        IDataEntityProperty property = this.getProperty();

        List<Object> pkIds = new ArrayList<>();
        DynamicObject dynamicObject = (DynamicObject) model.getValue(property.getName());
        if (dynamicObject != null) {
            pkIds.add(dynamicObject.getPkValue());
        }

        return pkIds.toArray(new Object[0]);
    }

    /**
     * Public entry to the same builder. It returns null in the same cases, and its filters reflect
     * the current is_F7Click and searchFilter.
     */
    public ListShowParameter getListShowParameter(String sourceMethod) {
        return createAndSetListShowParameter(sourceMethod);
    }

    /**
     * Builds the quick-add form parameter. The "_Quick_Add_New_" action id makes closedCallBack
     * pass isQuickAndNew to modelSetValue, so a multi-select field appends the new record instead
     * of replacing its values.
     */
    protected BaseShowParameter createAndSetBaseShowParameter() {
        BaseShowParameter para = null;
        IBasedataField prop = (IBasedataField) this.getProperty();
        if (prop != null) {
            if (this.getBaseEntityId() == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择多类别基础资料类型！", "BasedataEdit_0", BOS_FORM_METADATA, new Object[0]));
                return null;
            }

            para = createShowForm(prop);

        }
        if (para == null) {
            return null;
        }
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setActionId("_Quick_Add_New_");
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        return para;
    }

    /**
     * Set true by click. While true, getOtherFilters and createAndSetListShowParameter leave out
     * the data permission rules and controller filters that typed lookups receive.
     */
    private boolean is_F7Click = false;

    public boolean isF7Click() {
        return is_F7Click;
    }

    public void setF7Click(boolean isF7Click) {
        this.is_F7Click = isF7Click;
    }

    /**
     * Opens the picker. The flag is set before building so the click-specific filter rules apply.
     * A null parameter (cancelled or invalid) opens nothing.
     */
    public void click() {
        is_F7Click = true;
        ListShowParameter listShowParameter = this.createAndSetListShowParameter("click");
        if (listShowParameter == null) {
            return;
        }
        // The custom param carries the entity type id of the host form's config, not the raw form
        // id.
        String parentFormId = getView().getFormShowParameter().getFormId();
        parentFormId = FormMetadataCache.getFormConfig(parentFormId).getEntityTypeId();
        listShowParameter.setCustomParam("originFormId", parentFormId);
        listShowParameter.setCustomParam("originFieldKey", getFieldKey());
        listShowParameter.setCustomParam("originUseOrg", listShowParameter.getUseOrgId());//设置f7分页的组织，在分页界面使用。
        // On mobile, the configurable F7 page is used only when the base entity's bill parameter
        // enables it; otherwise the plain list parameter is shown. The tree variant needs three
        // things: the tab F7 form id, no plugins on the mobile list config, and tree mode enabled.
        if (this.getView() instanceof IMobileView) {
            if (this.getMainEntityType() != null) {
                BillParam billParam = ParameterHelper.getBillParam(this.getMainEntityType().getName());
                if (billParam.getMobileListF7Config().isEnabled()) {
                    listShowParameter.setSelectedRows(this.getPkIds());
                    boolean isShowMobTreeForm = false;
                    String billFormId = listShowParameter.getBillFormId();
                    FormConfig cfg = FormMetadataCache.getMobListFormConfig(billFormId);
                    boolean hasPlugin = false;
                    //判断列表是否有二开插件,有则使用普通列表界面
                    if (cfg != null && !cfg.getPlugins().isEmpty()) {
                        hasPlugin = true;
                    }
                    if ("bos_moblisttabf7".equals(listShowParameter.getFormId()) && !hasPlugin
                            && billParam.getMobileListF7Config().isEnabledTree()) {
                        isShowMobTreeForm = true;
                    }

                    FormShowParameter createGeneralF7ShowForm = null;
                    //移动端F7下拉配置
                    MobileListParam mobileListParam = createMobileListParam(listShowParameter, billParam.getMobileListF7Config());
                    if (isShowMobTreeForm) {
                        //树形列表界面
                        createGeneralF7ShowForm = CoreShowFormHelper.createMobileTreeListF7ShowForm(this.getKey(), mobileListParam);
                    } else {
                        //普通列表界面
                        createGeneralF7ShowForm = CoreShowFormHelper.createMobileListF7ShowForm(this.getKey(), mobileListParam);
                    }

                    // Falls back to the base entity's display name when the list parameter has no
                    // caption.
                    if (StringUtils.isBlank(listShowParameter.getCaption())) {
                        createGeneralF7ShowForm.setCaption(this.getMainEntityType().getDisplayName().toString());
                    } else {
                        createGeneralF7ShowForm.setCaption(listShowParameter.getCaption());
                    }
                    view.showForm(createGeneralF7ShowForm);
                } else {
                    view.showForm(listShowParameter);
                }
            } else {
                view.showForm(listShowParameter);
            }
        } else {
            // PC only: asks the list to take focus and move the down-key focus into the bill list
            // control.
            listShowParameter.setCustomParam("defaultFocus", true);
            listShowParameter.setCustomParam("downKeyFocus", "billlistap");
            view.showForm(listShowParameter);
        }
    }

    /**
     * 构建移动端F7列表参数
     *
     * @param listShowParameter
     * @param mobileListF7Config
     * @return
     */
    private MobileListParam createMobileListParam(ListShowParameter listShowParameter, MobileListF7Config mobileListF7Config) {
        // Copies the mobile F7 config into the parameter; only the frequent-data flag comes from
        // this control.
        MobileListParam mobileListParam = new MobileListParam();
        mobileListParam.setListShowParameter(listShowParameter);
        mobileListParam.setShowModal(mobileListF7Config.isShowModal());
        mobileListParam.setIconField(mobileListF7Config.getIconField());
        mobileListParam.setPrimaryField(mobileListF7Config.getPrimaryField());
        mobileListParam.setSecondField(mobileListF7Config.getSecondField());
        mobileListParam.setPageRow(mobileListF7Config.getPageRow());
        mobileListParam.setShowSearch(mobileListF7Config.isShowSearch());
        mobileListParam.setShowFrequent(isShowFrequent());
        return mobileListParam;
    }

    /**
     * Quick-add from typed text. A field with an org property must have that org set first. The
     * org id is then stored as "createOrg" in the page cache for the new form. The user also needs
     * "new" permission on the base entity. The text is passed as "quickText", and a
     * before-quick-add listener may still stop it.
     */
    public void quickAddNew(String text) {
        IBasedataField prop = (IBasedataField) this.getProperty();
        String orgPropKey = prop.getOrgProp();
        if (StringUtils.isNotBlank(orgPropKey)) {
            IDataModel model = getModel();
            DynamicObject org = (DynamicObject) model.getValue(orgPropKey);
            if (org == null) {
                this.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("%s未设值。", "BasedataEdit_2", BOS_FORM_METADATA, new Object[0]),
                                model.getProperty(orgPropKey).getDisplayName()));
                return;
            }
            IPageCache pageCache = (IPageCache) model.getService(IPageCache.class);
            pageCache.put("createOrg", org.getPkValue().toString());
        }

        // The request's user id string is parsed to a long for the permission service.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        boolean hasNewPermission = ((PermissionService) ServiceFactory.getService(PermissionService.class)).hasNewPermission(userId, "", this.getBaseEntityId());
        if (!hasNewPermission) {
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("无“%s”的“新增”权限，请联系管理员。", "BasedataEdit_3", BOS_FORM_METADATA,
                            new Object[0]),
                            FormMetadataCache.getFormConfig(this.getBaseEntityId()).getCaption().toString()));
            return;
        }

        BaseShowParameter baseShowParameter = createAndSetBaseShowParameter();
        if (baseShowParameter == null) {
            return;
        }

        baseShowParameter.setCustomParam("quickText", text);

        BeforeQuickAddNewEvent e = new BeforeQuickAddNewEvent(this, baseShowParameter);
        this.fireBeforeQuickAddNew(e);

        // A listener cancelling, or clearing the event's show parameter, stops the form from
        // opening.
        if (e.isCancel() || e.getShowParameter() == null) {
            return;
        }

        baseShowParameter.setCustomParam("PERM_IGNORE_CHECKAPP", true);
        this.view.showForm(baseShowParameter);
    }

    /**
     * Listeners after the first cancel are not called, because the check runs before each
     * listener.
     */
    private void fireBeforeQuickAddNew(BeforeQuickAddNewEvent e) {
        if (beforeQuickAddNewListeners != null) {
            for (BeforeQuickAddNewListener listener : beforeQuickAddNewListeners) {
                if (e.isCancel()) {
                    break;
                }
                try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".beforeQuickAddNew");) {
                    listener.beforeQuickAddNew(e);
                }
            }
        }
    }

    /**
     * Always replaces the whole filter parameter with the filters from getOtherFilters.
     */
    protected void addFilter(ListShowParameter listShowParameter) {
        // 设置额外的过滤条件
        listShowParameter.setListFilterParameter(new ListFilterParameter(this.getOtherFilters(), null));
    }

    /**
     * Returns null for a blank entity id, so callers such as showMore and getLookUpList check for
     * null before use.
     */
    protected BasedataEntityType getMainEntityType() {
        if (StringUtils.isBlank(this.getBaseEntityId())) {
            return null;
        }
        return (BasedataEntityType) EntityMetadataCache.getDataEntityType(this.getBaseEntityId());
    }

    /**
     * A layout id on the property takes precedence over the base entity id. Multi-select is
     * offered only for entry fields with f7MultipleSelect on; header fields always open
     * single-select.
     */
    protected ListShowParameter createShowListForm(BasedataProp prop) {
        if (!StringUtils.isEmpty(prop.getLayoutId())) {
            return CoreShowFormHelper.createShowListForm(prop.getLayoutId(),
                    (this.isEntryProperty(prop)) ? this.isF7MultipleSelect() : false);
        }

        return CoreShowFormHelper.createShowListForm(this.getBaseEntityId(),
                (this.isEntryProperty(prop)) ? this.isF7MultipleSelect() : false);
    }

    /**
     * Builds the mobile picker. A missing mobile list config is a traced business exception. A
     * main new-tab config opens floating; anything else opens modal at the bottom. Selection is
     * always single, and a configured F7 list form id overrides the default form.
     */
    protected ListShowParameter createShowMobileListForm(BasedataProp prop) {
        MobileListShowParameter para = new MobileListShowParameter();
        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(this.getBaseEntityId());
        if (formConfig == null) {
            KDBizException e = new KDBizException(ResManager.loadKDString("无对应移动端界面，请联系管理员。", "BasedataEdit_4", BOS_FORM_METADATA, new Object[0]));
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
            tags.put(SPAN_TAG_BASEENTITYID, this.getBaseEntityId());
            EntityTracer.throwException(SPAN_TYPE_BASEDATAEDIT, "createShowMobileListForm", null, e, tags);
            throw e;
        }
        para.setCaption(formConfig.getCaption().toString());
        para.setLookUp(true);
        para.setBillFormId(this.getBaseEntityId());
        ShowType showType;
        if (formConfig.getShowType() == ShowType.MainNewTabPage) {
            showType = ShowType.Floating;
        } else {
            showType = ShowType.Modal;
            para.setPosition(MobileFormPosition.Bottom);
        }

        para.getOpenStyle().setShowType(showType);
        para.setMultiSelect(false);

        String formId = formConfig.getF7ListFormId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }

        para.setMustInput(prop.isMustInput());

        return para;
    }

    /**
     * Opens the new-record form in the host view's own show type. Two exceptions: NewTabPage
     * becomes MainNewTabPage and InContainer becomes Modal. The form id comes from the base entity
     * config's entity type id when set.
     */
    protected BaseShowParameter createShowForm(IBasedataField prop) {
        BaseShowParameter para = new BaseShowParameter();
        FormConfig formConfig = FormMetadataCache.getFormConfig(this.getBaseEntityId());
        para.setBillStatus(BillOperationStatus.ADDNEW);
        ShowType showType = this.getView().getFormShowParameter().getOpenStyle().getShowType();
        para.getOpenStyle().setShowType(showType);
        if (showType == ShowType.NewTabPage) {
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);// NewTabPage跳转模式不适用
        } else if (showType == ShowType.InContainer) {
            para.getOpenStyle().setShowType(ShowType.Modal);
        }

        String formId = formConfig.getEntityTypeId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }

        return para;
    }

    /**
     * Assumes the bound property is a BasedataProp; the cast fails for any other property type.
     */
    protected String getBaseEntityId() {
        return ((BasedataProp) this.getProperty()).getBaseEntityId();
    }

    /**
     * Sets the value from a typed number or name. Header fields always write row 0. Entry fields
     * use rowKey, or the current row when rowKey is -1. The list parameter's filters are passed so
     * typed values are limited like picker results. The original rowKey, possibly -1, still goes
     * to addNewLineIfKeyField and the event.
     */
    public void setItemByNumber(String number, int rowKey) {
        ListShowParameter listShowParameter = createAndSetListShowParameter("setItemByNumber");
        if (listShowParameter == null) {
            return;
        }
        int modelRowKey = rowKey;
        if (StringUtils.isBlank(this.getEntryKey())) {
            modelRowKey = 0;
        } else {
            if (rowKey == -1) {
                IDataModel model = this.getDataModel();
                modelRowKey = model.getEntryCurrentRowIndex(this.getEntryKey());
            }
        }
        setItemValueByNumber(number, modelRowKey, listShowParameter.getListFilterParameter().getQFilters());
        showFrequent(null);

        if (StringUtils.isNotBlank(number)) {
            addNewLineIfKeyField(1, rowKey);
        }

        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, "", rowKey);
        List<String> inputTexts = new ArrayList<>();
        inputTexts.add(number);
        afterF7SelectEvent.setInputTexts(inputTexts);
        this.fireAfterF7SelectListeners(afterF7SelectEvent);
    }

    public void setItemByNumber(String number) {
        setItemByNumber(number, -1);
    }

    /**
     * After the base binding, the flex editor for that row is rebuilt so it matches the bound base
     * data.
     */
    @Override
    public void bindData(BindingContext bctx) {
        super.bindData(bctx);
        createFlexEditMeta(bctx.getRowIndex());
    }

    /**
     * A null model value is passed through without asking listeners.
     */
    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object v = super.getBindingValue(bctx);
        if (v == null) {
            return null;
        }
        return this.getBindingBasedataValue(v);
    }

    /**
     * Listeners are asked only when the property's binding value is an array. Each receives the
     * same event. A non-blank display property from the event overwrites slot 1 and a non-blank
     * edit search property overwrites slot 2. The last listener to set them wins.
     */
    protected Object getBindingBasedataValue(Object v) {
        Object bindValue = ((BasedataProp) this.getProperty()).getBindingBasedataValue(v, this.getDisplayProp());
        if (bindValue instanceof Object[] && basedataEditListeners != null) {
            AfterBindingDataEvent evt = new AfterBindingDataEvent(this, v);
            for (BasedataEditListener l : basedataEditListeners) {
                try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".afterBindingData");) {
                    l.afterBindingData(evt);
                }
            }

            Object[] bindValueArr = (Object[]) bindValue;
            if (StringUtils.isNotBlank(evt.getDisplayProp())) {
                bindValueArr[1] = evt.getDisplayProp();
            }
            if (StringUtils.isNotBlank(evt.getEditSearchProp())) {
                bindValueArr[2] = evt.getEditSearchProp();
            }
        }
        return bindValue;
    }

    /**
     * Notifies every tip-click listener with the row and tip id; nothing happens when none are
     * registered.
     */
    public void cellTipsClick(int rowIndex, String tipsId) {
        if (this.cellTipsClickListeners != null) {
            CellTipsClickEvent e = new CellTipsClickEvent(this, rowIndex, tipsId);
            for (CellTipsClickListener l : this.cellTipsClickListeners) {
                try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".clickTips");) {
                    l.clickTips(e);
                }
            }
        }
    }

    /**
     * Handles picker and quick-add results. Anything other than a row collection is ignored, and
     * so is an empty collection without the clear flag. The clear flag is passed as
     * isAllowEmptyRow, so clearing in the picker empties the field.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        if (rows == null || (rows.isEmpty() && !rows.isClearFlag())) {
            return;
        }

        int rowIndex = getCurrentRowIndex();

        // 选中的基础资料未变化时，不清空弹性域字段
        if (isFlex()) {
            // The flex value is reset only when the selection really changes. A clear resets it
            // only if there was an old value; otherwise the first picked id is compared with the
            // old one. A null first id returns from the callback without writing anything.
            List<Object> baseIds = getSelectBaseIds(rows);
            Object oldBaseId = null;
            DynamicObject oldBaseObject = (DynamicObject) this.getModel().getValue(this.getFieldKey(), rowIndex);
            if (oldBaseObject != null) {
                oldBaseId = oldBaseObject.getPkValue();
            }

            // 清空关联
            if (baseIds.isEmpty() && rows.isClearFlag()) {
                if (oldBaseId != null) {
                    this.getModel().setValue(this.flexKey, 0, rowIndex);
                }
            } else {
                Object baseId = baseIds.get(0);
                if (baseId == null) {
                    return;
                }
                if (!baseId.equals(oldBaseId)) {
                    this.getModel().setValue(this.flexKey, 0, rowIndex);
                }
            }
        }

        // 选择超5笔，暂停分录的刷新处理，选择完毕后恢复刷新并重新绑定分录数据，避免处理时间过长
        EntryGrid entryGrid = null;
        // true here implies an entry property, so the parent entity name is also the grid key.
        // Refresh is resumed and the whole entry rebound at the end of this method.
        if (isStopRefreshGridCell(rows)) {
            entryGrid = (EntryGrid) this.getView().getControl(this.getProperty().getParent().getName());
            entryGrid.setStopUpdateCell(true);
        }

        // The quick-add action id switches multi-select fields to appending instead of replacing.
        modelSetValue(rows, rows.isClearFlag(), "_Quick_Add_New_".equals(e.getActionId()));

        createFlexEditMeta(rowIndex);

        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, e.getActionId(), rowIndex);
        afterF7SelectEvent.setListSelectedRowCollection(rows);
        this.fireAfterF7SelectListeners(afterF7SelectEvent);
        // Frequent data is refreshed from the picked rows on PC only, and only when something was
        // picked.
        if (!(this.getView() instanceof IMobileView) && !rows.isEmpty()) {
            showFrequent(rows);
        }

        // Resumes cell refresh and rebinds the grid from the full data entity so rows written
        // while paused reach the client.
        if (entryGrid != null) {
            entryGrid.setStopUpdateCell(false);
            entryGrid.bindData(new BindingContext(this.getModel().getDataEntity()));
        }
    }

    /**
     * Every listener runs even after one cancels; callers check the cancel flag only after all
     * have run.
     */
    private void fireBeforeBasedataSetValueListeners(BeforeBasedataSetValueEvent beforeBasedataSetValueEvent) {
        for (BeforeBasedataSetValueListener l : beforeBasedataSetValueListeners) {
            try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeBasedataSetValue");) {
                l.beforeBasedataSetValue(beforeBasedataSetValueEvent);
            }
        }
    }

    private void fireAfterF7SelectListeners(AfterF7SelectEvent afterF7SelectEvent) {
        if (this.afterF7SelectListeners != null) {
            for (AfterF7SelectListener l : this.afterF7SelectListeners) {
                try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".afterF7Select");) {
                    l.afterF7Select(afterF7SelectEvent);
                }
            }
        }
    }

    /**
     * Sends [primary key string, number, name] entries to the client as the "frequent" field
     * property. With rows, one entry is built per picked row. Without rows, the entry comes from
     * the current value. For master data the number is read from the management-level object from
     * getBizBaseData. Any exception is logged and swallowed so the selection itself is not
     * disturbed.
     */
    protected void showFrequent(ListSelectedRowCollection rows) {
        try {
            if (!this.isShowFrequent()) {
                return;
            }

            List<Object> list = null;
            if (rows != null) {
                list = new ArrayList<>(rows.size());
                for (ListSelectedRow row : rows) {
                    List<Object> vals = new ArrayList<>();
                    vals.add(row.getPrimaryKeyValue().toString());
                    vals.add(row.getNumber());
                    vals.add(row.getName());
                    list.add(vals.toArray());
                }
            } else {
                int currentRowIndex = getCurrentRowIndex();
                Object baseData = this.getDataModel().getValue(getFieldKey(), currentRowIndex);
                if (baseData instanceof DynamicObject && ((DynamicObject) baseData).getPkValue() != null) {
                    DynamicObject bizBaseData = getBizBaseData((DynamicObject) baseData);
                    String numberKey = ((BasedataEntityType) bizBaseData.getDataEntityType()).getNumberProperty();
                    String nameKey = ((BasedataEntityType) ((DynamicObject) baseData).getDataEntityType()).getNameProperty();
                    list = new ArrayList<>(1);
                    List<Object> vals = new ArrayList<>();
                    vals.add(((DynamicObject) baseData).getPkValue().toString());
                    vals.add(bizBaseData.get(numberKey));
                    vals.add(bizBaseData.getString(nameKey));
                    list.add(vals.toArray());
                }
            }
            // Nothing is sent when the current value is empty or has no primary key.
            if (CollectionUtils.isEmpty(list)) {
                return;
            }

            Map<String, Object> map = new HashMap<>(3);
            map.put("type", this.getMainEntityType().getName());
            map.put("fieldType", "basedata");
            map.put("data", list);
            clientViewProxy.setFieldProperty(this.getKey(), "frequent", map);
        } catch (Exception e) {
            log.warn("showFrequent error", e);
        }
    }

    /**
     * Convenience overloads: no clearing on an empty selection and no quick-add appending.
     */
    protected void modelSetValue(ListSelectedRowCollection rows) {
        modelSetValue(rows, false);
    }

    protected void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
        modelSetValue(rows, isAllowEmptyRow, false);
    }

    /**
     * Routes to the entry or header writer. With batchFirePropChanged on and at least 5 rows,
     * rules are suspended for rows.size() changes and property-changed handling is paused. Both
     * resume after the write, and rules then run once with the form's context. For example, 8 rows
     * suspend the rule container with a count of 8.
     */
    private void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow, boolean isQuickAndNew) {
        IDataEntityProperty property = this.getProperty();

        boolean isSuspendPropChanged = false;
        RuleContainer<FormRuleExecuteContext> ruleContainer = null;
        PropChangedContainer propChangedContainer = null;
        if (this.isBatchFirePropChanged() && rows.size() >= STOP_REFRESH_GRID_ROW_SIZE) {
            isSuspendPropChanged = true;
            ruleContainer = (RuleContainer) this.getView().getService(RuleContainer.class);
            ruleContainer.suspend(rows.size());

            propChangedContainer = (PropChangedContainer) this.getModel().getService(PropChangedContainer.class);
            propChangedContainer.suspend();
        }

        if (isEntryProperty(property)) {
            this.modelSetEntryValue(rows, isAllowEmptyRow, isQuickAndNew);
        } else {
            this.modelSetHeadValue(rows, isAllowEmptyRow, isQuickAndNew);
        }

        // 恢复暂停的处理
        if (isSuspendPropChanged) {
            propChangedContainer.resume();
            ruleContainer.resume(new FormRuleExecuteContext(getView()));
        }
    }

    /**
     * Header write. A before-set listener may cancel. An empty selection clears the field only
     * when allowed. A multi-select field is replaced by the picked keys, or during quick add gets
     * them appended after its current reference ids: existing A, B plus new C gives [A, B, C]. A
     * single field takes the first row's key.
     */
    private void modelSetHeadValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow, boolean isQuickAndNew) {
        IDataModel model = (IDataModel) view.getService(IDataModel.class);
        IDataEntityProperty property = this.getProperty();
        BeforeBasedataSetValueEvent event = new BeforeBasedataSetValueEvent(this, rows, -1);
        fireBeforeBasedataSetValueListeners(event);
        if (event.isCancel()) {
            return;
        }
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                model.setValue(this.getFieldKey(), null);
            }
            return;
        }
        if (property instanceof MulBasedataProp) {
            if (isQuickAndNew) {
                DynamicObjectCollection dynamicObjColl = (DynamicObjectCollection) this.getProperty().getValue(model.getDataEntity());
                int initSize = dynamicObjColl.size() + rows.size();
                List pkValues = new ArrayList<Object>(initSize);
                if (dynamicObjColl.size() > 0) {
                    for (DynamicObject dynamicObject : dynamicObjColl) {
                        pkValues.add(dynamicObject.get(((MulBasedataProp) property).getRefIdProp()));
                    }
                }
                for (int i = 0; i < rows.size(); i++) {
                    pkValues.add(rows.get(i).getPrimaryKeyValue());
                }
                model.setValue(this.getFieldKey(), pkValues.toArray());
            } else {
                Object[] pkValues = new Object[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    pkValues[i] = rows.get(i).getPrimaryKeyValue();
                }
                model.setValue(this.getFieldKey(), pkValues);
            }

        } else {
            Object value = null;
            if (!rows.isEmpty()) {
                value = rows.get(0).getPrimaryKeyValue();
            }
            model.setValue(this.getFieldKey(), value);
        }
    }

    /**
     * 基础资料类型反写到实体属性域
     *
     * @param rows
     * @param isAllowEmptyRow 是否允许插入筛选出空的行
     * @param isQuickAndNew   是否新增下拉
     */
    private void modelSetEntryValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow, boolean isQuickAndNew) {
        IDataModel model = (IDataModel) view.getService(IDataModel.class);
        IDataEntityProperty property = this.getProperty();

        int rowIndex = model.getEntryCurrentRowIndex(property.getParent().getName());
        BeforeBasedataSetValueEvent event = new BeforeBasedataSetValueEvent(this, rows, rowIndex);
        fireBeforeBasedataSetValueListeners(event);
        if (event.isCancel()) {
            return;
        }
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                // 清空现有录入行
                model.setValue(property.getName(), null, rowIndex);
            }
            return;
        }
        Object oldValue = model.getEntryRowEntity(property.getParent().getName(), rowIndex);
        if (oldValue == null) {
            log.info(String.format("model.dataEntity is null; Index out of bounds: parent entry: %s, prop: %s, rowIndex: %s",
                    property.getParent().getName(), property.getName(), rowIndex));
            return;
        }

        if (property instanceof MulBasedataProp) {// 基础资料多选
            if (isQuickAndNew) {// 快速新增基础资料下拉
                // Quick add reads the current row's collection, then writes existing reference ids
                // followed by the new keys.
                DynamicObject rowEntity = model.getEntryRowEntity(this.getProperty().getParent().getName(), rowIndex);
                DynamicObjectCollection dynamicObjColl = (DynamicObjectCollection) this.getProperty().getValue(rowEntity);
                int initSize = dynamicObjColl.size() + rows.size();
                List pkValues = new ArrayList<Object>(initSize);
                if (dynamicObjColl.size() > 0) {
                    for (DynamicObject dynamicObject : dynamicObjColl) {
                        pkValues.add(dynamicObject.get(((MulBasedataProp) property).getRefIdProp()));
                    }
                }
                for (int i = 0; i < rows.size(); i++) {
                    pkValues.add(rows.get(i).getPrimaryKeyValue());
                }
                model.setValue(this.getFieldKey(), pkValues.toArray());
            } else {
                // Replaces the row's multi-select value with exactly the picked keys, in pick
                // order.
                Object[] ids = new Object[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    ids[i] = rows.get(i).getPrimaryKeyValue();
                }

                model.setValue(property.getName(), ids, rowIndex);
            }

        } else if (property instanceof BasedataProp) {// 基础资料单选
            if (rows.size() > 1) {// 多选
                // Called for the multi-row case; its return value is not used.
                this.getModel().getDataEntity(true);
            }
            // Loads every picked record in one batch. A record missing from the result falls back
            // to its raw primary key as the value.
            Map<Object, DynamicObject> bdObjs = loadReferenceDataBatch((BasedataProp) property, rows, rowIndex);
            // Tree entries get rows.size()-1 new rows appended after the current row. Values are
            // then assigned in order to the row indexes returned by getEntryNextRows for the
            // current row.
            if (property.getParent() instanceof ITreeEntryType) {
                String entryKey = property.getParent().getName();
                if (rows.size() > 1) {
                    model.appendEntryRow(entryKey, rowIndex, rows.size() - 1);
                }
                int[] rowIndexs = model.getEntryNextRows(entryKey, rowIndex, true);
                int i = 0;
                for (ListSelectedRow row : rows) {
                    Object id = row.getPrimaryKeyValue();
                    DynamicObject bdObj = bdObjs.get(id);
                    Object value = bdObj != null ? bdObj : id;
                    model.setValue(property.getName(), value, rowIndexs[i++]);
                }
            } else {
                // rowCount is read before any rows are added, so batchFill below only covers rows
                // that existed before this selection.
                int rowCount = model.getEntryRowCount(property.getParent().getName());
                if (rows.size() > 1) {
                    // 由事件决定在当前行后插入，还是在末尾补足行数
                    if (event.isAppendEntryRow()) {
                        model.appendEntryRow(property.getParent().getName(), rowIndex, rows.size() - 1);
                    } else {
                        // Counts the rows from the current one to the end. With 5 rows, current
                        // row 3 and 4 picked records, rows 3 and 4 exist, so 2 rows are created at
                        // the end. The records then land in rows 3 to 6.
                        int iAddRow = rowCount - rowIndex;// 当前行起已有的行数
                        if (rows.size() > iAddRow) {
                            model.batchCreateNewEntryRow(property.getParent().getName(), rows.size() - iAddRow);
                        }
                    }
                }
                // Single-select: only the first picked record is written. With batch fill on, it
                // is also copied into every empty row that existed before.
                if (!this.isF7MultipleSelect()) {
                    DynamicObject bdObj = bdObjs.get(rows.get(0).getPrimaryKeyValue());
                    Object value = bdObj != null ? bdObj : rows.get(0).getPrimaryKeyValue();
                    model.setValue(property.getName(), value, rowIndex);
                    if (this.isF7BatchFill()) {
                        batchFill(rowIndex, rowCount, property.getName(), value);
                    }
                } else {
                    // Multi-select: records go into consecutive rows starting at the current one,
                    // overwriting whatever those rows held.
                    for (ListSelectedRow row : rows) {
                        DynamicObject bdObj = bdObjs.get(row.getPrimaryKeyValue());
                        Object value = bdObj != null ? bdObj : row.getPrimaryKeyValue();
                        model.setValue(property.getName(), value, rowIndex++);
                    }
                }
            }
        } else {
            // Any other property type is reported through a traced exception and then thrown.
            KDException e = new KDException(BosErrorCode.bOS,
                    new Object[]{String.format(ResManager.loadKDString("属性类型%s必须是基础资料类型", "BasedataEdit_5",
                            BOS_FORM_METADATA, new Object[0]), property.getPropertyType().getName())});
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
            tags.put("property", property);
            EntityTracer.throwException(SPAN_TYPE_BASEDATAEDIT, "modelSetEntryValue", null, e, tags);
            throw e;
        }

        // Reached only with a non-empty selection, since an empty one returned earlier. The picked
        // count and current row are handed to addNewLineIfKeyField.
        if (!rows.isEmpty() || (rows.isEmpty() && isAllowEmptyRow)) {
            addNewLineIfKeyField(rows.size(), this.getCurrentRowIndex());
        }
    }

    /**
     * The reference type is taken from the current row because it can depend on the row's data.
     * Ids go through a set, so duplicate picks are loaded once.
     */
    private Map<Object, DynamicObject> loadReferenceDataBatch(BasedataProp property, ListSelectedRowCollection listSelectedRows, int rowIndex) {
        IDataModel model = this.view.getModel();
        DynamicObject row = model.getEntryRowEntity(property.getParent().getName(), rowIndex);
        DynamicObjectType bdType = (DynamicObjectType) property.getComplexType(row);
        Set<Object> bdIds = new HashSet<Object>();

        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            bdIds.add(listSelectedRow.getPrimaryKeyValue());
        }

        return model.loadReferenceDataBatch(bdType, bdIds.toArray());
    }

    /**
     * Fills rows 0 to rows-1 that are empty, skipping rowIndex. With 4 rows, current row 1 and
     * rows 0 and 3 empty, rows 0 and 3 get the value and row 2 keeps its own.
     */
    private void batchFill(int rowIndex, int rows, String fieldKey, Object value) {
        IDataModel model = this.getModel();
        for (int i = 0; i < rows; i++) {
            if (model.getValue(fieldKey, i) == null && i != rowIndex) {
                model.setValue(fieldKey, value, i);
            }
        }
    }

    /**
     * Pausing applies only to single-select entry fields with at least STOP_REFRESH_GRID_ROW_SIZE
     * picked rows. Header fields and multi-select fields always refresh normally.
     */
    private boolean isStopRefreshGridCell(ListSelectedRowCollection rows) {
        if (rows == null || rows.isEmpty()) {
            return false;
        }

        if (!isEntryProperty(this.getProperty())) {
            return false;
        }

        if (this.getProperty() instanceof MulBasedataProp) {
            return false;
        }

        return rows.size() >= STOP_REFRESH_GRID_ROW_SIZE;
    }

    /**
     * 判断是否是分录属性
     *
     * @param property
     * @return
     */
    protected boolean isEntryProperty(IDataEntityProperty property) {
        IDataEntityType propParentType = property.getParent();
        return propParentType instanceof EntryType;
    }

    /**
     * 如果是单据体属性，就返回当前的活动行号，否则返回-1
     *
     * @return
     */
    private int getCurrentRowIndex() {
        int rowIndex = -1;
        if (isEntryProperty(this.getProperty())) {
            rowIndex = this.getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
        }
        return rowIndex;
    }

    /**
     * Opens the picker pre-filled with the typed text. A non-blank value is put under a fixed map
     * key, and the fuzzy-search fields are passed as well. The listener registered here stays on
     * the control after this call.
     */
    public void showMore(String searchValue) {
        BasedataEntityType dt = getMainEntityType();
        if (dt == null) {
            return;
        }
        FuzzySearch setting = loadLookUpSettingWithPlugin(dt);
        Map<String, List<Object>> searchValueMap = new HashMap<>();
        List<Object> valueList = new ArrayList<>();
        if (!StringUtils.isBlank(searchValue)) {
            valueList.add(searchValue);
            searchValueMap.put("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f", valueList);
        }
        this.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchValueMap", searchValueMap);
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchFields", setting.getSearchFields());
        });
        this.click();
    }

    /**
     * Entry point for the client's lookup request. A blank base entity only shows a tip, and null
     * args do nothing. When the entity type cannot be resolved, an empty map is sent so the client
     * still gets an answer.
     */
    public void getLookUpList(List<Object> args) {
        if (this.checkNullException()) {
            return;
        }
        if (args != null) {
            BasedataEntityType dt = getMainEntityType();
            if (dt == null) {
                lookUpListInvoke(new HashMap<>());
                return;
            }
            Map<String, Object> data = getLookUpData(args, dt);
            lookUpListInvoke(data);
        }
    }

    /**
     * Runs one page of fuzzy search and packs it for the client. args[1] is the typed text. The
     * search filter is built first so that createAndSetListShowParameter includes it. Up to top
     * rows are queried, listeners may rewrite them, and desensitized columns are masked before the
     * rows are returned.
     */
    private Map<String, Object> getLookUpData(List<Object> args, BasedataEntityType dt) {
        String searchKey = (String) args.get(1);
        int start = 1;
        FuzzySearch setting = loadLookUpSettingWithPlugin(dt);
        int top;
        if (displayStyle == 0) {
            top = setting.getPageSize();
        } else {
            top = 50;
        }
        // 需要获取的字段列表
        List<String> showFields = setting.getComboListFields().stream().map(ShowColumn::getId).distinct().collect(Collectors.toList());
        Map<String, Integer> fieldsIndexMap = new HashMap<>();
        getFieldIndexMap(dt, showFields, fieldsIndexMap);

        // 检索条件
        String fullSearchKey = searchKey.trim();
        List<String> searchFields = setting.getSearchFields();
        // 找回记录时，支持分段检索
        searchFilter = BaseDataSearchHelper.getSearchFilter(fullSearchKey, searchFields, dt.getName());
        // May be null when a listener cancels or the entry is empty; it is still attached to the
        // query parameter.
        ListShowParameter para = this.createAndSetListShowParameter("getLookUpList");

        QueryLookUpdataParameter queryLookUpdataParameter = new QueryLookUpdataParameter(dt, searchFields, showFields, fullSearchKey, 0, top, fieldsIndexMap);
        queryLookUpdataParameter.setPara(para);
        queryLookUpdataParameter.setSortOrder(setting.getSortOrder());
        queryLookUpdataParameter.setDefaultSort(setting.isDefaultSort());
        BaseDataSearchHelper baseDataSearchHelper = new BaseDataSearchHelper(queryLookUpdataParameter);

        // 非基础资料多选时不需要此过滤条件
        if (this instanceof MulBasedataEdit) {
            if (para != null && para.getListFilterParameter() != null) {
                addNumberNotNullFilter(dt, para);
            }
        }
        // 获取数据
        List<Object> allData = baseDataSearchHelper.queryLookUpdata();

        List<Object> queryData = new ArrayList<>();
        boolean hasNext = false;
        // hasNext is set when the query filled the whole page. With top 10, 10 rows returned means
        // more may exist; 7 rows means top becomes 7 and hasNext stays false. start is 1, so
        // copying begins at index 0.
        if (!allData.isEmpty()) {
            if (allData.size() < top) {
                top = allData.size();
            } else {
                hasNext = true;
            }
            for (int i = start - 1; i < top; i++) {
                queryData.add(allData.get(i));
            }

        }
        // 支持二开插件处理检索结果
        if (fuzzySearchListeners != null) {
            BasedataFuzzySearchEvent evt = new BasedataFuzzySearchEvent(this, queryData);
            for (BasedataFuzzySearchListener l : fuzzySearchListeners) {
                try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".handleData");) {
                    l.handleData(evt);
                }
            }

            queryData = evt.getQueryData();
        }

        // 针对脱敏字段进行处理
        if (getModel() != null && !queryData.isEmpty()) {
            for (int i = 0; i < setting.getComboListFields().size(); i++) {
                ShowColumn showColumn = setting.getComboListFields().get(i);
                String field = showColumn.getId();
                if (StringUtils.isEmpty(field)) {
                    continue;
                }
                if (!PrivacyCenterUtils.isDesensitizeField(dt.findProperty(field), Lang.get().toString(), "FORM", getModel().getDataEntity())) {
                    continue;
                }
                // 脱敏字段表格内容获取
                for (Object obj : queryData) {
                    if (obj instanceof List<?>) {
                        List<Object> list = (List<Object>) obj;
                        list.set(i, PrivacyCenterUtils.getDesensitizeValue(dt.findProperty(field), Lang.get().toString(), "FORM",
                                getModel().getDataEntity(), list.get(i)));
                    }
                }
            }
        }

        // "k" is this control's key, "size" the configured page size, and args is echoed back with
        // the rows.
        Map<String, Object> data = new HashMap<>();

        data.put("columns", createShowColumns(setting, fieldsIndexMap));
        data.put("data", queryData);
        data.put("next", hasNext);
        data.put("k", key);
        data.put("size", setting.getPageSize());
        data.put("args", args);
        return data;
    }

    /**
     * For master data of masterid type 2, the number is checked through
     * "<masterProp>.<numberProp>" on the referenced type. Otherwise the entity's own number
     * property is used. No filter is added when neither yields a name.
     */
    private void addNumberNotNullFilter(BasedataEntityType dt, ListShowParameter para) {
        String number = null;
        if (StringUtils.isNotBlank(dt.getMasteridPropName()) && dt.getMasteridType() == 2) {
            // 主数据的master基础资料
            IDataEntityProperty masteridProp = dt.findProperty(dt.getMasteridPropName());
            if (masteridProp instanceof MasterBasedataProp) {
                RefEntityType refDBType = (RefEntityType) ((MasterBasedataProp) masteridProp).getComplexType();
                if (StringUtils.isNotBlank(refDBType.getNumberProperty())) {
                    number = String.format("%s.%s", dt.getMasteridPropName(), refDBType.getNumberProperty());
                }
            }
        } else {
            number = dt.getNumberProperty();
        }
        if (StringUtils.isBlank(number)) {
            return;
        }
        QFilter filter = new QFilter(number, "!=", "");
        para.getListFilterParameter().getQFilters().add(filter);
    }

    /**
     * Places columns at the positions given by fieldsIndexMap and inserts a blank column where one
     * position is skipped. For A mapped to 0 and B mapped to 2, A goes to slot 0, then a blank
     * fills slot 1 and B lands in slot 2. Columns missing from the map are appended in order.
     */
    private List<ShowColumn> createShowColumns(FuzzySearch setting, Map<String, Integer> fieldsIndexMap) {
        int index = 0;
        List<ShowColumn> showColumns = new ArrayList<>();
        for (ShowColumn showColumn : setting.getComboListFields()) {
            if (fieldsIndexMap.containsKey(showColumn.getId())) {
                Integer i = fieldsIndexMap.get(showColumn.getId());
                if (i == index) {
                    showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                } else {
                    showColumns.add(new ShowColumn());
                    index++;
                    if (i == index) {
                        showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                    }
                }
            } else {
                showColumns.add(showColumn);
            }
            index++;
        }
        return showColumns;
    }

    /**
     * Set by getLookUpData and read by every createAndSetListShowParameter call.
     */
    private QFilter searchFilter = null;

    public QFilter getSearchFilter() {
        return searchFilter;
    }

    /**
     * 获取基础资料字段获取顺序
     *
     * @param basedataEntityType
     * @param showFields
     * @param fieldsIndexMap
     */
    protected void getFieldIndexMap(BasedataEntityType basedataEntityType, List<String> showFields, Map<String, Integer> fieldsIndexMap) {
        getMainEntityType();
        fieldsIndexMap.putAll(BaseDataSearchHelper.getFieldsIndexMap(basedataEntityType, showFields));
    }

    /**
     * Entry fields answer through the entry grid control: the entry control key if set, otherwise
     * the entry key, with r as the current row. Header fields answer through this control with r
     * set to 0.
     */
    protected void lookUpListInvoke(Map<String, Object> data) {
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);

            String ctlKey = StringUtils.isBlank(this.getEntryControlKey()) ? this.getEntryKey() : this.getEntryControlKey();
            clientViewProxy.invokeControlMethod(ctlKey, "setLookUpListValue", data);
        } else {
            data.put("r", 0);
            clientViewProxy.invokeControlMethod(key, "setLookUpListValue", data);
        }
    }

    /**
     * Starts from the page-cached setting and appends columns supplied by the entity's app
     * service. When exactly two combo columns remain and the name property is blank or equal to
     * the number property, a number column of width 156 is added.
     */
    private FuzzySearch loadLookUpSettingWithPlugin(BasedataEntityType refBDType) {
        FuzzySearch fuzzySearch = loadLookUpSetting(refBDType);

        // Calls the base data controller service remotely in the entity's own app and expects an
        // AddFuzzySearchEvent back.
        AddFuzzySearchEvent addFuzzySearchEvent = (AddFuzzySearchEvent) invokeBOSService(refBDType.getAppId(),
                BaseDataControllerService.class.getSimpleName(), "addFuzzySearchField", refBDType.getName());
        List<ShowColumn> showColumns = addFuzzySearchEvent.getShowColumns();
        for (ShowColumn showColumn : showColumns) {
            int comboListIndex = fuzzySearch.getComboListFields().size();
            ParameterHelper.addItem(fuzzySearch, showColumn.getId(), showColumn.getCaption(), showColumn.getWidth(), -1, comboListIndex,
                    true);
        }
        setComboFieldCaption(refBDType, fuzzySearch);
        // 增加检索指标
        if (!(refBDType == null || fuzzySearch.getComboListFields().size() != 2)) {
            // 没有name指标，或name与编码相同时，补充编码列
            if (StringUtils.equals(refBDType.getNumberProperty(), refBDType.getNameProperty())
                    || StringUtils.isBlank(refBDType.getNameProperty())) {
                fuzzySearch.getComboListFields().add(new ShowColumn(refBDType.getNumberProperty(),
                        refBDType.findProperty(refBDType.getNumberProperty()).getDisplayName().toString(), 156.0F, false));
            }
        }

        return fuzzySearch;
    }

    /**
     * Caches the setting per base entity under "searchSetting" plus the entity name. The cache is
     * written before plugin columns are appended, and later calls return a fresh deserialized
     * copy. Additions made by loadLookUpSettingWithPlugin are therefore redone on each call rather
     * than stored.
     */
    protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        FuzzySearch setting = null;

        IPageCache pageCache = (IPageCache) this.getView().getService(IPageCache.class);
        String cachedKey = "searchSetting" + refBDType.getName();
        String search = pageCache.get(cachedKey);
        if (search == null) {
            setting = BaseDataSearchHelper.loadLookUpSetting(refBDType);
            pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
        } else {
            setting = (FuzzySearch) SerializationUtils.fromJsonString(search, FuzzySearch.class);
        }

        return setting;
    }

    protected void setComboFieldCaption(BasedataEntityType refBDType, FuzzySearch setting) {
        BaseDataSearchHelper.setComboFieldCaption(refBDType, setting);
    }

    /**
     * Default columns: number first, then name unless the two are the same property; both are 156
     * wide.
     */
    protected FuzzySearch buildDefLookUpSetting(BasedataEntityType refBDType) {
        FuzzySearch setting = new FuzzySearch();

        String number = refBDType.getNumberProperty();
        String name = refBDType.getNameProperty();
        if (StringUtils.isNotBlank(number)) {
            ParameterHelper.addItem(setting, number, refBDType.findProperty(number).getDisplayName().toString(), 156.0F, true);
        }
        if (StringUtils.isNotBlank(name) && !name.equals(number)) {
            ParameterHelper.addItem(setting, name, refBDType.findProperty(name).getDisplayName().toString(), 156.0F, true);
        }

        return setting;
    }

    /**
     * Sets the value from a primary key chosen on the client. The key is stored as the context
     * variable "<fieldKey>$setItemById" before the list parameter is built. That way
     * getCurrentIdFilter, reached through getOtherFilters, turns it into a one-off key filter, and
     * swapping these two steps would lose the filter.
     */
    public void setItemByIdFromClient(List<Object> args) {
        if (args == null || StringUtils.isBlank(args.get(0))) {
            return;
        }
        Object pk = args.get(0);

        this.getDataModel().putContextVariable(String.format("%s$%s", this.getFieldKey(), "setItemById"), pk);
        ListShowParameter listShowParameter = this.createAndSetListShowParameter("setItemByIdFromClient");
        if (listShowParameter == null) {
            return;
        }

        IDataModel model = this.getDataModel();
        int index = getCurrentRowIndex();

        // 选中的基础资料未变化时，不清空弹性域字段
        if (isFlex()) {
            Object oldBaseId = null;
            DynamicObject oldBaseObject = (DynamicObject) this.getModel().getValue(this.getFieldKey(), index);
            if (oldBaseObject != null) {
                oldBaseId = oldBaseObject.getPkValue();
            }
            // Ids are compared as strings, so a Long and a String holding the same digits count as
            // unchanged.
            if (pk == null || oldBaseId == null || !pk.toString().equals(oldBaseId.toString())) {
                this.getModel().setValue(this.flexKey, 0, index);
            }
        }
        // 单选时批量填充分录中的空行
        if (this.isF7BatchFill() && isEntryProperty(this.prop) && !this.isF7MultipleSelect()) {
            int rows = model.getEntryRowCount(getEntryKey());
            batchFill(index, rows, getFieldKey(), pk);
        }
        //调用后台方法(setItemByNumber同)
        setItemValueByID(pk, index, listShowParameter.getListFilterParameter().getQFilters());
        createFlexEditMeta(index);
        // Echoes the client arguments back as the view's return data.
        this.getView().setReturnData(args);

        showFrequent(null);
        if (StringUtils.isNotBlank(args.get(0))) {
            addNewLineIfKeyField(1, getCurrentRowIndex());
        }

        // Listeners receive the client-sent key through inputValues rather than a row collection.
        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, "", 0);
        List<Object> inputValues = new ArrayList<>();
        inputValues.add(args.get(0));
        afterF7SelectEvent.setInputValues(inputValues);
        this.fireAfterF7SelectListeners(afterF7SelectEvent);
    }

    //调用后台方法
    protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters) {
        if (!this.checkEditFieldStatus()) {
            throw new KDBizException(BosErrorCode.variableNotValid,
                    new Object[]{String.format(ResManager.loadKDString("无法修改锁定字段%s的值。", "BasedataEdit_6",
                            BOS_FORM_METADATA, new Object[0]), this.getDisplayName())});
        }
        this.getDataModel().setItemValueByID(this.getFieldKey(), pk, index, baseQFilters);
    }

    /**
     * Same edit check as setItemValueByID, then resolves the typed number or name through
     * setItemValue.
     */
    protected void setItemValueByNumber(String value, int rowKey, List<QFilter> baseQFilters) {
        if (!this.checkEditFieldStatus()) {
            throw new KDBizException(BosErrorCode.variableNotValid,
                    new Object[]{String.format(ResManager.loadKDString("无法修改锁定字段%s的值。", "BasedataEdit_6",
                            BOS_FORM_METADATA, new Object[0]), this.getDisplayName())});
        }
        this.setItemValue(value, rowKey, baseQFilters);
    }

    private boolean isFlex() {
        return StringUtils.isNotEmpty(this.flexKey);
    }

    /**
     * No-op without a flex key. With an empty base data value, the flex control's "<key>_id" is
     * set to 0 and its value to null at that row before the editor is rebuilt. The trace span
     * exists only in realtime tracing and is closed in finally.
     */
    private void createFlexEditMeta(int index) {
        if (isFlex()) {
            EntityTraceSpan span = null;
            try {
                if (EntityTracer.isRealtime()) {
                    span = EntityTracer.create(this.getClass().getSimpleName(), "createFlexEditMeta", EntityTraceHint.getHintDisLinkAPM());
                }
                FlexEdit flexEdit = (FlexEdit) view.getControl(this.flexKey);

                DynamicObject baseData = (DynamicObject) this.getModel().getValue(this.getFieldKey(), index);
                if (baseData == null) {
                    this.getModel().setValue(flexEdit.getKey() + "_id", 0, index);
                    this.getModel().setValue(flexEdit.getKey(), null, index);
                }
                flexEdit.createFlexEdit(baseData, index);
            } finally {
                if (span != null) {
                    span.close();
                }
            }
        }
    }

    /**
     * 获取基础资料管控组织ID 1.控制组织属性存在，则按控制组织为准 2.否则按主业务组织为准
     *
     * @param basedataField
     * @return
     */
    private long getBaseDataControlOrgId(IBasedataField basedataField) {
        MainEntityType billEntityType = (MainEntityType) this.getModel().getDataEntityType();
        String controlOrgProp = basedataField.getOrgProp();
        String mainOrgProp = billEntityType.getMainOrg();
        if (StringUtils.isBlank(controlOrgProp)) {
            controlOrgProp = mainOrgProp;
        }

        if (StringUtils.isNotBlank(controlOrgProp)) {
            DynamicObject mainOrgObj = (DynamicObject) this.getModel().getValue(controlOrgProp);
            if (mainOrgObj != null && mainOrgObj.getPkValue() != null) {
                return (long) mainOrgObj.getPkValue();
            }
        }

        return -1;
    }

    /**
     * Builds the filter set for the picker in a fixed order. First the custom qFilters, then
     * property reference filters, which include the one-off id filter. Unless the picker was
     * clicked, data permission rules follow. A field-level rule filter comes last when the host
     * form has an entity type id.
     */
    protected List<QFilter> getOtherFilters() {
        List<QFilter> filters = new ArrayList<>();
        if (this.getQFilters() != null) {
            filters.addAll(this.getQFilters());
        }

        // 实现属性的过滤与引用
        String appId = this.getView().getFormShowParameter().getAppId();
        filters.addAll(FilterUtil.buildBaseDataPropertyQFilters(this.getModel(), this.getBaseEntityId(), (IBasedataField) this.getProperty(),
                appId, this.getView().getFormShowParameter().getPermissionItemId(), this.getCurrentIdFilter()));

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // 非F7点击时，追加数据权限相关的过滤规则
        if (!this.is_F7Click) {
            // 权限管控的数据规则
            ITimeService timeService = (ITimeService) this.getView().getService(ITimeService.class);
            IUserService userService = (IUserService) this.getView().getService(IUserService.class);
            String entityNumber = this.getMainEntityType().getName();
            ICorePermissionService permissionService = (ICorePermissionService) ServiceFactory.getService(ICorePermissionService.class);
            Map<String, Object> ruleParams = new HashMap<>();
            ruleParams.put("isLookUp", true);

            // For example, useOrgIds holding only 100 passes UseOrgId 100; holding 100 and 200
            // passes none.
            if (useOrgIds != null && useOrgIds.size() == 1) {// 仅有一个使用组织时传入
                ruleParams.put("UseOrgId", useOrgIds.get(0));
            }

            // Host custom params are merged after isLookUp, so a custom param with the same name
            // overrides it.
            ruleParams.putAll(customParams);
            filters.add(permissionService.getDataPermWithOrg(userId, appId, entityNumber, ruleParams));// 增加管控组织传参
            filters.addAll(FilterUtil.buildSpecialDataPermFilter(timeService, userService, appId, entityNumber));
        }

        // 基础资料字段权限过滤
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entityNum = showParameter.getFormConfig().getEntityTypeId();
        // Without an entity type id on the host form, the field-level rule filter is skipped.
        if (entityNum == null) {
            return filters;
        }

        Map<String, Object> ruleForBdParam = new HashMap<String, Object>(16);
        // Item class edits also pass their base entity id as the item class type.
        if (this instanceof ItemClassEdit) {
            ruleForBdParam.put("itemClassType", this.getBaseEntityId());
        }

        ruleForBdParam.putAll(customParams);
        IDataEntityType dataEntityType = this.getModel().getDataEntityType();
        PermissionService permissionService = (PermissionService) ServiceFactory.getService(PermissionService.class);

        QFilter qfilter = permissionService.getDataRuleForBdProp(userId, appId, dataEntityType, this.getFieldKey(),
                this.getView().getFormShowParameter().getPermissionItemId(), useOrgIds, ruleForBdParam);
        if (qfilter != null) {
            filters.add(qfilter);
        }

        return filters;
    }

    /**
     * Returns at most 20 records as [number, name, primary key] rows, ordered by primary key and
     * limited by the list parameter's filters. Entry fields answer through the entry key with the
     * current row; header fields through this control with row 0.
     */
    @Deprecated
    public void getF7ComboList() {
        BasedataEntityType dt = this.getMainEntityType();
        String entityName = dt.getName();
        String pk = dt.getPrimaryKey().getName();
        String numberProp = dt.getNumberProperty();
        String nameProp = dt.getNameProperty();
        String fields = numberProp + "," + nameProp + "," + pk;

        int start = 1;
        int top = 20;
        ListShowParameter listShowParameter = this.createAndSetListShowParameter("f7combolist");
        if (listShowParameter == null) {
            return;
        }
        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        ORM orm = ORM.create();
        DataSet ds = orm.queryDataSet(this.getClass().getName(), entityName, fields, filters.toArray(new QFilter[0]), pk, top);
        DynamicObjectCollection queryCollection = orm.toPlainDynamicObjectCollection(ds, start - 1, top);

        Map<String, Object> data = new HashMap<>();
        List<Object> arrs = new ArrayList<>();
        for (Iterator<DynamicObject> iterator = queryCollection.iterator(); iterator.hasNext(); ) {
            List<Object> arr = new ArrayList<>();
            DynamicObject dynamicObject = iterator.next();
            arr.add(dynamicObject.getString(numberProp));
            arr.add(dynamicObject.getString(nameProp));
            arr.add(dynamicObject.getString(pk));
            arrs.add(arr);
        }
        data.put("data", arrs);

        int rowIndex = 0;
        if (this.getProperty().getParent() instanceof EntryType) {
            String entryKey = this.getEntryKey();
            rowIndex = this.getModel().getEntryCurrentRowIndex(entryKey);
            data.put("r", rowIndex);
            clientViewProxy.invokeControlMethod(entryKey, "setF7ComboListValue", data);
        } else {
            data.put("r", rowIndex);
            clientViewProxy.invokeControlMethod(key, "setF7ComboListValue", data);
        }

    }

    /**
     * Keeps pick order, duplicates and null keys; closedCallBack compares only the first element.
     */
    private List<Object> getSelectBaseIds(ListSelectedRowCollection rows) {
        List<Object> baseIds = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            Object val = row.getPrimaryKeyValue();
            baseIds.add(val);
        }

        return baseIds;
    }

    /**
     * Opens the detail form for the base data at rowKey. It shows a tip when the row is empty, and
     * listeners may cancel. An already open detail page is reactivated instead of opened again.
     * Otherwise a view-mode form opens for the resolved entity id, captioned with the entity
     * caption.
     */
    public void viewDetail(final Map<String, Object> param) {
        int rowKey = ((Integer) param.get("rowKey")).intValue();
        Object pkObject = this.getPkId(rowKey);
        if (pkObject == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先输入基础资料！", "BasedataEdit_7", BOS_FORM_METADATA, new Object[0]));
            return;
        }

        //监听查看详情，是否取消
        final BeforeF7ViewDetailEvent beforeF7ViewDetailEvent = new BeforeF7ViewDetailEvent(this, rowKey, pkObject);
        for (Consumer<BeforeF7ViewDetailEvent> consumer : beforeF7ViewDetailListeners) {
            try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, consumer.getClass().getName() + ".accept");) {
                consumer.accept(beforeF7ViewDetailEvent);
            }
        }
        if (beforeF7ViewDetailEvent.isCancel()) {
            return;
        }

        FormShowParameter parameter;
        // Mobile list views get a mobile bill parameter. Both choices are later used as bill show
        // parameters for status and key.
        if (this.getView() instanceof IMobileListView) {
            parameter = new MobileBillShowParameter();
        } else {
            parameter = new BaseShowParameter();
        }
        this.setParamUseOrgId(parameter, (BasedataProp) this.getProperty());
        String baseEntityId = this.getBaseEntityId();

        Object source = beforeF7ViewDetailEvent.getSource();
        // Item class edits resolve the entity id per row, except when rowKey is -1.
        if (source instanceof ItemClassEdit && rowKey != -1) {
            baseEntityId = ((ItemClassEdit) source).getBaseEntityId(rowKey);
        }

        // 行政组织职能时打开行政组织界面
        if (source instanceof OrgEdit) {
            OrgProp prop = (OrgProp) ((OrgEdit) source).getProperty();
            String orgFunc = prop.getOrgFunc();
            if ("01".equals(orgFunc)) {// 01-行政组织
                baseEntityId = "bos_adminorg";
            }
        }
        String objId = String.valueOf(pkObject);
        String pageId = getView().getPageId();

        // The detail page id is the host page id plus the object id. When that page exists, its
        // tab is activated on the main page's "_submaintab_" control, taken from the custom
        // mainPageId or the parent page id. Without that tab, a new form opens.
        IFormView view = getView().getViewNoPlugin(pageId + objId);
        if (Objects.nonNull(view)) {
            // 详情页面已打开时，直接激活对应页签
            String mainPageId = (String) getView().getFormShowParameter().getCustomParam("mainPageId");
            if (StringUtils.isBlank(mainPageId)) {
                mainPageId = getView().getFormShowParameter().getParentPageId();
            }
            IFormView viewNoPlugin = getView().getViewNoPlugin(mainPageId);
            Tab tab = (Tab) viewNoPlugin.getControl("_submaintab_");
            if (tab != null) {
                tab.activeTab(pageId + objId);
                getView().sendFormAction(viewNoPlugin);
                return;
            }
        }

        FormConfig formConfig = FormMetadataCache.getFormConfig(baseEntityId);
        LocaleString caption = formConfig.getCaption();
        parameter.setParentFormId(this.view.getFormShowParameter().getParentFormId());
        ((BillShowParameter) parameter).setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(formConfig.getViewShowType());

        // Non-modal detail forms open into the "tabap" target.
        if (formConfig.getViewShowType() != ShowType.Modal) {
            parameter.getOpenStyle().setTargetKey("tabap");
        }

        // A configured layout overrides the resolved entity id, including the item class and org
        // overrides above.
        parameter.setFormId(this.hasLayout() ? this.getLayoutId() : baseEntityId);
        ((BillShowParameter) parameter).setPkId(objId);
        ((BillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
        parameter.setPageId(pageId + objId);

        IDataEntityProperty property = getProperty();
        IDataModel model = getModel();
        // For flex subcontrol properties named with "$$", the text after the first two characters
        // is split on "__". The first part names the flex control whose model holds the value. For
        // example "$$abc__def" reads from control "abc".
        if ((this instanceof OrgFlexEdit ||
                this instanceof BasedataFlexEdit || this instanceof AssistantFlexEdit) &&
                property.getName() != null && property.getName().contains("$$")) {
            String[] keys = property.getName().substring(2).split("__");
            IFlexEdit be = (IFlexEdit) this.view.getControl(keys[0]);
            model = be.getFlexModel();
        }
        DynamicObject baseObject = (DynamicObject) model.getValue(property.getName(), rowKey);
        BasedataEntityType type = (BasedataEntityType) baseObject.getDataEntityType();
        parameter.setCaption(caption.toString());
        // 非模态打开时，标题附加基础资料名称
        if (formConfig.getViewShowType() != ShowType.Modal
                && !StringUtils.isBlank(type.getNameProperty()) && !isBlank(baseObject.get(type.getNameProperty()))) {
            parameter.setCaption(caption.toString() + "-" + baseObject.get(type.getNameProperty()));
        }
        // 忽略应用校验
        parameter.setCustomParam("PERM_IGNORE_CHECKAPP", true);

        getView().showForm(parameter);
    }

    /**
     * A localized value counts as blank when it has no text in any language.
     */
    private boolean isBlank(Object value) {
        if (StringUtils.isBlank(value)) {
            return true;
        }

        if (value instanceof OrmLocaleValue) {
            OrmLocaleValue local = (OrmLocaleValue) value;

            return local.isEmpty();
        }

        return false;
    }

    /**
     * Reset by every setParamUseOrgId call. Afterwards it holds at least one element, because the
     * fallback adds orgId, which may be 0.
     */
    private List<Long> useOrgIds = new ArrayList<>(10);

    /**
     * Chooses the use org for the opened form. A field org property wins, read as "<orgProp>_id".
     * Otherwise the main org is used, possibly overridden by the permission dimension field. A
     * multi-value dimension fills useOrgIds; a single value replaces orgId. Errors are logged and
     * the org found so far is kept.
     */
    protected void setParamUseOrgId(FormShowParameter parameter, final IBasedataField basedataField) {
        long orgId = 0;
        try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BASEDATAEDIT, "setParamUseOrgId");) {
            this.useOrgIds.clear();
            boolean isReportView = false;
            if (StringUtils.equals("kd.bos.mvc.report.ReportView", this.getView().getClass().getName())) {
                isReportView = true;
            }
            span.addLocaleTag("orgProp", basedataField.getOrgProp());
            span.addLocaleTag("isReportView", isReportView);
            if (StringUtils.isNotEmpty(basedataField.getOrgProp())) {// 存在组织控制
                Object value = this.getDataModel().getValue(basedataField.getOrgProp() + "_id");
                if (value != null) {
                    orgId = (long) value;
                }

            } else {
                String mainOrg = this.getModel().getDataEntityType().getMainOrg();
                orgId = StringUtils.isNotBlank(mainOrg) ? this.getMainOrgId(mainOrg) : 0;
                // 按权限控制的数据维度字段取组织
                MainEntityType dataEntityType = (MainEntityType) this.getModel().getDataEntityType();
                PermissionControlType pct = dataEntityType.getPermissionControlType();
                // The dimension field applies when the dimension is neither empty nor DIM_NULL.
                // For report views DIM_ORG also qualifies; other views skip DIM_ORG.
                if (pct != null && !"DIM_NULL".equals(pct.getDimension())
                        && StringUtils.isNotBlank(pct.getDataDimensionField())
                        && (isReportView || !"DIM_ORG".equals(pct.getDimension()))) {
                    String dataDimensionField = pct.getDataDimensionField();
                    Object value = this.getDataModel().getValue(dataDimensionField);
                    if (value instanceof DynamicObjectCollection) {
                        DynamicObjectCollection collection = (DynamicObjectCollection) value;
                        for (DynamicObject dynamicObject : collection) {
                            this.useOrgIds.add(dynamicObject.getLong("fbasedataid_id"));
                        }
                    } else if (value instanceof DynamicObject) {
                        Object pkValue = ((DynamicObject) value).getPkValue();
                        if (pkValue instanceof Long) {
                            orgId = (long) pkValue;
                        }
                    } else if (value instanceof Long) {// 业务单据上有，兼容下
                        orgId = (long) value;
                    }
                }
            }
            span.addLocaleTag("orgId", orgId);
            span.addLocaleTag("useOrgIds", this.useOrgIds);
        } catch (Exception ex) {
            log.error("setParamUseOrgId error", ex);
        }

        if (CollectionUtils.isEmpty(this.useOrgIds)) {
            useOrgIds.add(orgId);
        }

        // List parameters and base show parameters each get the single orgId. Any other parameter
        // type is cast to BaseShowParameter.
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setUseOrgId(orgId);
        } else {
            ((BaseShowParameter) parameter).setUseOrgId(orgId);
        }
    }

    /**
     * Reads the main org from the data entity. An object yields its key parsed through its string
     * form, a Long is used directly, and anything else or a missing value gives 0.
     */
    protected long getMainOrgId(String mainOrg) {
        DynamicObject obj = this.getModel().getDataEntity();
        long orgId = 0;
        Object orgObj = obj.get(mainOrg);
        if (orgObj == null) {
            return orgId;
        }

        if (orgObj instanceof DynamicObject) {
            orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
        } else if (orgObj instanceof Long) {
            orgId = (long) orgObj;
        }

        return orgId;
    }

    /**
     * 查询常用数据并返回给前端
     *
     * @param myFrequent
     */
    @SdkInternal
    public void getFeqData(List<List<?>> myFrequent) {
        if (myFrequent.isEmpty()) {
            return;
        }

        List<Object> list;
        try {
            List<Object> pkIds = new ArrayList<>(myFrequent.size());
            Map<String, Integer> pkSeq = new HashMap<>(myFrequent.size());
            Map<String, Integer> pkFeqCount = new HashMap<>(myFrequent.size());
            for (int i = 0; i < myFrequent.size(); i++) {
                List<?> frequent = myFrequent.get(i);
                Object pkId = frequent.get(0);
                pkIds.add(pkId);
                // A key repeated in the input keeps its last position.
                pkSeq.put(pkId.toString(), i);
                if (frequent.size() > 3 && frequent.get(3) != null) {
                    pkFeqCount.put(pkId.toString(), Integer.parseInt(frequent.get(3).toString()));
                }
            }

            // 没有常用数据时返回空列表
            if (CollectionUtils.isEmpty(pkSeq)) {
                clientViewProxy.invokeControlMethod(this.getKey(), "setFrequentData", new ArrayList<>(0));
                return;
            }
            List<QFilter> qFilters = new ArrayList<>();
            // Uses the same source method name as the fuzzy lookup, so before-select listeners
            // treat this query like a lookup.
            ListShowParameter para = this.createAndSetListShowParameter("getLookUpList");
            if (para != null) {
                qFilters.addAll(para.getListFilterParameter().getQFilters());
            }
            BasedataEntityType basedataEntityType = getMainEntityType();
            // Converts the client's ids to the base entity's primary key type before building the
            // "in" filter.
            List<Object> realPkList = TypeChange.getRealPkList(basedataEntityType, pkIds);
            qFilters.add(new QFilter("id", "in", realPkList));

            List<BaseData> baseDatas = BaseDataQuery.queryBaseDataOrBizBaseData(basedataEntityType,
                    qFilters.toArray(new QFilter[0]), isBaseTreeTpl(basedataEntityType.getInheritPath()));
            // Restores the client's ordering by each record's position in the input list.
            Collections.sort(baseDatas, (o1, o2) -> Integer.compare(pkSeq.get(o1.getId().toString()), pkSeq.get(o2.getId().toString())));
            list = new ArrayList<>(baseDatas.size());
            List<String> addIds = new ArrayList<>(10);
            for (BaseData baseData : baseDatas) {
                String id = baseData.getId().toString();

                // The query may return the same id more than once; only the first occurrence is
                // kept.
                if (addIds.contains(id)) {// 避免重复
                    continue;
                }

                List<Object> vals = new ArrayList<>();
                vals.add(baseData.getId().toString());
                vals.add(baseData.getNumber());
                vals.add(baseData.getName());
                vals.add(pkFeqCount.get(baseData.getId().toString()));
                list.add(vals);
                addIds.add(id);
            }
        } catch (Exception e) {
            list = Collections.emptyList();
            log.warn("getFeqData error", e);
        }

        Map<String, Object> map = new HashMap<>(3);
        map.put("type", this.getMainEntityType().getName());
        map.put("fieldType", "basedata");
        map.put("data", list);
        clientViewProxy.invokeControlMethod(this.getKey(), "setFrequentData", map);
    }

    /**
     * Assistant edits always count as tree-template data. Otherwise the inherit path must contain
     * BASE_TREE_TPL as one of its comma-separated elements.
     */
    private boolean isBaseTreeTpl(String inheritPath) {
        if (this instanceof AssistantEdit) {
            return true;
        }

        if (StringUtils.isNotBlank(inheritPath)) {
            String[] split = inheritPath.split(",");
            for (String path : split) {
                if (StringUtils.equals(BASE_TREE_TPL, path)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 触发当前控件及平铺视图下同字段控件的F7选择前事件，并合并结果
     *
     * @param parameter
     * @param sourceMethod
     * @param row
     * @return
     */
    private BeforeF7SelectEvent fireBeforeF7SelectEvent(ListShowParameter parameter, String sourceMethod, int row) {
        BeforeF7SelectEvent resultEvt = null;
        BasedataEdit[] controls = this.findTiledViewControl();
        for (BasedataEdit control : controls) {
            if (!CollectionUtils.isEmpty(control.beforeF7SelectListeners)) {
                BeforeF7SelectEvent evt = new BeforeF7SelectEvent(control, row, getDataModel().getValue(this.getFieldKey()), sourceMethod);
                evt.setFormShowParameter(parameter);
                for (BeforeF7SelectListener l : control.beforeF7SelectListeners) {
                    try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeF7Select");) {
                        l.beforeF7Select(evt);
                    }
                }

                // 合并各控件的取消状态与过滤条件
                if (resultEvt == null) {
                    resultEvt = evt;
                } else {
                    // 只要有一个取消，就取消
                    if (evt.isCancel()) {
                        resultEvt.setCancel(evt.isCancel());
                    }

                    resultEvt.getCustomQFilters().addAll(evt.getCustomQFilters());
                }
            }
        }

        return resultEvt;
    }

    /**
     * 平铺视图下找到同字段的另一个控件，用于一并处理基础资料事件
     *
     * @return 需要处理过滤事件的BasedataEdit
     */
    private BasedataEdit[] findTiledViewControl() {
        BasedataEdit[] basedataEdits = {this};// 非平铺视图使用自己
        if (StringUtils.isBlank(this.getEntryControlKey())) {
            return basedataEdits;// 表头字段
        }

        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(this.getEntryControlKey());
        if (entryGrid == null) {
            return basedataEdits;
        }

        AbstractGrid.GridState entryState = entryGrid.getEntryState();
        EntryViewType viewType = entryState.getEntryViewType();
        if (viewType != null && EntryViewType.TiledView.getValue().equals(viewType.getValue())) {// 平铺视图
            Control control = findControl(this.getKey(), this.getFieldKey());
            if (control instanceof BasedataEdit) {
                return new BasedataEdit[]{this, (BasedataEdit) control};
            }
        }

        return basedataEdits;
    }

    /**
     * 从根控件开始递归查找符合条件的控件
     *
     * @param key
     * @param fieldKey
     * @return
     */
    private Control findControl(String key, String fieldKey) {
        Control root = this.getView().getRootControl();
        if (root instanceof FormRoot) {
            return findControl(key, fieldKey, ((FormRoot) root).getItems());
        }
        return null;
    }

    /**
     * 查找绑定同一字段、但不是当前控件的字段控件
     *
     * @param key
     * @param fieldKey
     * @param items
     * @return
     */
    private Control findControl(String key, String fieldKey, List<Control> items) {
        for (Control ctl : items) {
            if (ctl instanceof FieldEdit && StringUtils.equals(fieldKey, ((FieldEdit) ctl).getFieldKey())
                    && StringUtils.equals(this.getEntryKey(), ((FieldEdit) ctl).getEntryKey())
                    && !StringUtils.equals(key, ctl.getKey())) {
                return ctl;
            }

            if (ctl instanceof Container) {
                Control subCtl = findControl(key, fieldKey, ((Container) ctl).getItems());
                if (subCtl != null) {
                    return subCtl;
                }
            }
        }

        return null;
    }

    /**
     * Resolves the service's app, looks up its DispatchService and invokes the named method on the
     * named service by reflection, inside a trace span.
     */
    private Object invokeBOSService(String appId, String serviceName, String methodName, Object... paras) {
        try (final EntityTraceSpan span = EntityTracer.create(appId + "." + serviceName, methodName);) {
            String serviceAppId = ServiceLookup.getServiceAppId(appId);
            DispatchService service = (DispatchService) ServiceLookup.lookup(DispatchService.class, serviceAppId);
            return service.invoke("kd.bos.service.ServiceFactory", serviceName, methodName, paras);
        }
    }

    /**
     * 使用编码设置值
     *
     * @param value    基础资料的编码
     * @param rowKey   选中行
     * @param qFilters 要设置的字段的过滤条件
     */
    private void setItemValue(String value, int rowKey, List<QFilter> qFilters) {
        try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BASEDATAEDIT, "setItemValue");) {
            span.addTag("value", value);
            IDataEntityProperty property = this.getProperty();
            IDataModel model = this.getDataModel();
            DynamicObject dataEntity;
            if (this.isEntryProperty(property)) {
                dataEntity = model.getEntryRowEntity(property.getParent().getName(), rowKey);
            } else {
                dataEntity = model.getDataEntity();
            }
            if (StringUtils.isBlank(value)) {
                model.setValue(property, dataEntity, null);
                return;
            }

            BeforeSetItemValueEventArgs eventArgs = new BeforeSetItemValueEventArgs(property, dataEntity, value);
            ModelEventProxy modelEventProxy = (ModelEventProxy) model.getService(ModelEventProxy.class);
            modelEventProxy.fireBeforeSetItemValueByNumber(eventArgs);
            qFilters.addAll(eventArgs.getQFilters());

            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getComplexType(dataEntity);
                if (basedataEntityType != null) {
                    this.addSearchQFilter(qFilters, basedataEntityType, eventArgs, value, 2);
                }
                // When no search filter could be built and no other filters exist, the value is
                // left unchanged.
                if (qFilters.isEmpty()) {
                    return;
                }
                span.addLocaleTag("qFilters", qFilters);
                // 多类别基础资料按当前数据包的实际类型加载
                Map<Object, DynamicObject> basedata = model.loadReferenceDataBatch(
                        (basedataProp instanceof ItemClassProp)
                                ? (DynamicObjectType) basedataProp.getComplexType(dataEntity)
                                : basedataProp.getDynamicComplexPropertyType(),
                        qFilters);
                Map<Object, DynamicObject> sortBaseData = null;
                if (basedata.size() > 0 && basedataEntityType != null) {
                    sortBaseData = this.sortBaseDataBySelectionOrder(basedata, basedataEntityType, new String[]{value},
                            StringUtils.isNotBlank(eventArgs.getSearchKey()) ? eventArgs.getSearchKey() : basedataEntityType.getSearchNumberKey(),
                            false);
                }
                if (sortBaseData != null && sortBaseData.size() == 1) {
                    model.setValue(basedataProp, dataEntity, sortBaseData.values().iterator().next());
                } else {
                    model.setValue(basedataProp, dataEntity, null);
                }

            } else if (property instanceof MulBasedataProp) {
                BasedataProp basedataProp = (BasedataProp) ((MulBasedataProp) property).getRefBaseProp();
                BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getDynamicComplexPropertyType();
                span.addLocaleTag("basedataEntityType", basedataEntityType);
                if (basedataEntityType == null) {
                    return;
                }
                // Splits on comma, semicolon or full-width semicolon, so "A01;A02,A03" becomes
                // three tokens.
                String[] numberArr = value.split(",|;|；");
                this.addSearchQFilter(qFilters, basedataEntityType, eventArgs, numberArr, 2);
                if (!qFilters.isEmpty()) {
                    span.addLocaleTag("qFilters", qFilters);
                    Map<Object, DynamicObject> basedata = model.loadReferenceDataBatch(basedataEntityType, qFilters);
                    String searchKey = StringUtils.isNotBlank(eventArgs.getSearchKey()) ? eventArgs.getSearchKey()
                            : basedataEntityType.getSearchNumberKey();
                    // Plugin search args, when given, replace the typed tokens as the ordering
                    // reference.
                    numberArr = eventArgs.getSearchArgs() != null ? eventArgs.getSearchArgs() : numberArr;
                    Map<Object, DynamicObject> sortBaseData = this.sortBaseDataBySelectionOrder(basedata, basedataEntityType, numberArr,
                            searchKey, true);
                    model.setValue(property, dataEntity, sortBaseData);
                }
            }
        }
    }

    /**
     * 获取基础资料名称对应的搜索属性
     *
     * @param basedataEntityType
     * @return 单据原属性名称 或 基础资料属性.名称属性，形如：a.b
     */
    private String getSearchNameKey(BasedataEntityType basedataEntityType) {
        if (basedataEntityType.getMasteridType() != 2) {
            return basedataEntityType.getNameProperty();
        } else {
            MasterBasedataProp masterIdProp = (MasterBasedataProp) basedataEntityType
                    .findProperty(basedataEntityType.getMasteridPropName());
            if (masterIdProp == null || masterIdProp.getComplexType() == null) {
                return basedataEntityType.getNameProperty();
            }
            BasedataEntityType refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
            if (refMasterType == null) {
                return basedataEntityType.getNameProperty();
            } else {
                return masterIdProp.getName() + "." + refMasterType.getNameProperty();
            }
        }
    }

    /**
     * 用编码或名称作查询添加过滤条件
     *
     * @param qFilters
     * @param basedataEntityType
     * @param event
     * @param value
     * @param type               1.编码 2.编码|名称
     */
    private void addSearchQFilter(List<QFilter> qFilters, BasedataEntityType basedataEntityType, BeforeSetItemValueEventArgs event,
                                  Object value, int type) {
        if (basedataEntityType == null) {
            return;
        }
        QFilter searchKeyFilter = null;
        if (StringUtils.isNotBlank(event.getSearchKey()) && event.getSearchArgs() != null) {
            searchKeyFilter = new QFilter(event.getSearchKey(), "in", event.getSearchArgs());
        }
        // 搜索编码
        String searchNumberKey = basedataEntityType.getSearchNumberKey();
        if (StringUtils.isNotBlank(searchNumberKey)) {
            QFilter numberQFilter = null;
            // 单个值用等于，多个值用in
            if (value instanceof String) {
                numberQFilter = new QFilter(searchNumberKey, "=", value);
            } else if (value instanceof String[]) {
                numberQFilter = new QFilter(searchNumberKey, "in", value);
            }
            if (searchKeyFilter == null) {
                searchKeyFilter = numberQFilter;
            } else {
                searchKeyFilter.or(numberQFilter);
            }
        }
        // 搜索名称
        String searchNameKey = this.getSearchNameKey(basedataEntityType);
        if (type == 2 && StringUtils.isNotBlank(searchNameKey)) {
            QFilter nameQFilter = null;
            // 单个值用等于，多个值用in
            if (value instanceof String) {
                nameQFilter = new QFilter(searchNameKey, "=", value);
            } else if (value instanceof String[]) {
                nameQFilter = new QFilter(searchNameKey, "in", value);
            }
            if (searchKeyFilter == null) {
                searchKeyFilter = nameQFilter;
            } else {
                searchKeyFilter.or(nameQFilter);
            }
        }
        if (searchKeyFilter != null) {
            qFilters.add(searchKeyFilter);
        }
    }

    /**
     * 重新按照输入相应的基础资料顺序排列
     *
     * @param baseData
     * @param baseDataEntityType
     * @param numberArr
     * @param searchKey
     * @param isCover            键相同时是否覆盖，true覆盖
     * @return
     */
    private Map<Object, DynamicObject> sortBaseDataBySelectionOrder(Map<Object, DynamicObject> baseData,
                                                                    BasedataEntityType baseDataEntityType, String[] numberArr, String searchKey, boolean isCover) {
        if (baseData.size() < 1) {
            return null;
        }
        String numberKey = baseDataEntityType.getSearchNumberKey();
        if (baseData.size() == 1 || (StringUtils.isBlank(numberKey) && StringUtils.isBlank(searchKey))) {
            return baseData;
        }
        String searchNameKey = this.getSearchNameKey(baseDataEntityType);
        Map<String, DynamicObject> transferData = new HashMap<>(16);
        List<String> list = Arrays.asList(numberArr);

        List<String> needRemoveId = new ArrayList<>(10);
        for (DynamicObject dynamicObject : baseData.values()) {
            boolean isSearchName = false;
            String searchKeyId = dynamicObject.getString(searchKey);
            if (!list.contains(searchKeyId)) {
                searchKeyId = dynamicObject.getString(numberKey);
            }

            if (!list.contains(searchKeyId)) {
                searchKeyId = dynamicObject.getString(searchNameKey);
                DynamicObject data = transferData.get(searchKeyId);
                // 名称已匹配过数据时，视为名称重复
                if (data != null && StringUtils.equals(data.getString(searchNameKey), searchKeyId)) {
                    isSearchName = true;
                }
            }

            // 名称重复匹配的要删掉
            if (isSearchName) {
                needRemoveId.add(searchKeyId);
            } else {
                // With isCover on, a later record under the same token replaces the earlier one;
                // with it off the first stays. For tokens A01, A02 and records R1 numbered A02 and
                // R2 numbered A01, the result lists R2 then R1.
                if (isCover || !transferData.containsKey(searchKeyId)) {// 不覆盖时只保留第一条
                    transferData.put(searchKeyId, dynamicObject);
                }
            }
        }

        if (!needRemoveId.isEmpty()) {
            log.info("名称匹配到重复数据{}条，已被清除。匹配key：{}", needRemoveId.size(), searchNameKey);
        }

        for (String value : needRemoveId) {
            transferData.remove(value);
        }

        Map<Object, DynamicObject> sortedBaseData = new LinkedHashMap<>(16);
        for (String id : numberArr) {
            DynamicObject dynamicObject = transferData.get(id);
            if (dynamicObject != null) {
                sortedBaseData.put(dynamicObject.getPkValue(), dynamicObject);
            }
        }
        return sortedBaseData;
    }

    /**
     * 按客户端传入的id构建主键过滤条件
     *
     * @return
     */
    private QFilter getCurrentIdFilter() {
        // id过滤
        try (final EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BASEDATAEDIT, "getCurrentIdFilter");) {
            Object isSkipGetCurrentIdFilter = this.getDataModel().getContextVariable("isSkipGetCurrentIdFilter");
            if (isSkipGetCurrentIdFilter instanceof Boolean && ((Boolean) isSkipGetCurrentIdFilter).booleanValue()) {
                if (span.isRealtime()) {
                    span.addLocaleTag("isSkipGetCurrentIdFilter", true);
                }
                return null;
            }
            String key = String.format("%s$%s", this.getFieldKey(), "setItemById");
            Object id = this.getDataModel().getContextVariable(key);
            if (span.isRealtime()) {
                span.addLocaleTag("id", id);
            }
            this.getDataModel().removeContextVariable(key);

            if (id == null) {
                return null;
            }

            IDataEntityProperty property = this.getProperty();
            DynamicObject dataEntity;
            if (this.isEntryProperty(property)) {
                int currentRowIndex = this.getCurrentRowIndex();
                dataEntity = this.getDataModel().getEntryRowEntity(property.getParent().getName(), currentRowIndex);
                if (span.isRealtime()) {
                    span.addLocaleTag("currentRowIndex", currentRowIndex);
                }
            } else {
                dataEntity = this.getDataModel().getDataEntity();
            }

            if (span.isRealtime()) {
                span.addLocaleTag("dataEntity", dataEntity);
            }

            if (property instanceof BasedataProp) {// 单基础资料
                BasedataProp basedataProp = (BasedataProp) property;

                DynamicObjectType dt = (DynamicObjectType) basedataProp.getComplexType(dataEntity);
                if (span.isRealtime()) {
                    span.addLocaleTag("dtName", dt.getName());
                    span.addLocaleTag("PrimaryKeyType", dt.getPrimaryKey().getPropertyType());
                }

                // A filter is built only when the id's class differs from the primary key's
                // property type, after conversion with ConvertUtils. An id already of that type
                // yields null.
                if (dt.getPrimaryKey() != null && id.getClass() != dt.getPrimaryKey().getPropertyType()) {
                    Object newid = ConvertUtils.convert(id, dt.getPrimaryKey().getPropertyType());
                    return new QFilter(dt.getPrimaryKey().getName(), "=", newid);
                } else {
                    return null;
                }
            } else if (property instanceof MulBasedataProp) { // id是用“,”分隔的字符串
                BasedataProp basedataProp = (BasedataProp) ((MulBasedataProp) property).getRefBaseProp();
                BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getDynamicComplexPropertyType();
                if (span.isRealtime()) {
                    span.addLocaleTag("dtName", basedataEntityType.getName());
                    span.addLocaleTag("PrimaryKeyType", basedataEntityType.getPrimaryKey().getPropertyType());
                }

                // Multi-select ids arrive as one comma-separated string. Because the split parts
                // are strings, they are converted whenever the key type is not String, and
                // combined with "in".
                Object[] ids = id.toString().split(",");
                Object[] newIds = new Object[ids.length];
                if (basedataEntityType.getPrimaryKey() != null && ids[0].getClass() != basedataEntityType.getPrimaryKey().getPropertyType()) {

                    for (int i = 0; i < ids.length; i++) {
                        newIds[i] = ConvertUtils.convert(ids[i], basedataEntityType.getPrimaryKey().getPropertyType());
                    }
                    return new QFilter(basedataEntityType.getPrimaryKey().getName(), "in", newIds);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            log.warn("BasedataEdit.getCurrentIdFilter error", ex);
            return null;
        }
    }

    /**
     * 获取主数据实体的管理级数据包
     *
     * @param data
     * @return
     */
    private DynamicObject getBizBaseData(DynamicObject data) {
        if (data.getDataEntityType() instanceof BasedataEntityType) {
            BasedataEntityType bdType = (BasedataEntityType) data.getDataEntityType();
            if (bdType.getMasteridType() == 2 && StringUtils.isNotBlank(bdType.getMasteridPropName())) {
                // 主数据的master基础资料
                IDataEntityProperty masteridProp = bdType.findProperty(bdType.getMasteridPropName());
                if (masteridProp instanceof MasterBasedataProp) {
                    Object bizData = data.get(bdType.getMasteridPropName());
                    if (bizData instanceof DynamicObject) {
                        return (DynamicObject) bizData;
                    }
                }
            }
        }
        return data;
    }

}
