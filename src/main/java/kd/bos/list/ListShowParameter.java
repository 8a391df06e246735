/*
 * Carries the settings for opening a list form over a bill (filter, tree filter, organization,
 * selection, paging and lookup flags) and exposes them as annotated properties and script methods.
 * Before display, getFormConfigFromMeta resolves the list form from the bill's list configuration,
 * copies its plugins, caption and options into the form config, and loads the user's list options.
 * createClientConfig then builds the client map: getClientConfig adds the bill id and runs the
 * setClientCfg hook, and the caption gets the list-suffix rule. Control entries are then appended
 * to metas.items to hide panels, set the bill list's selection mode, and add either the toolbar or
 * the lookup filter container. Stock import/export dropdown titles in the toolbar are swapped for
 * localized text.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.QingCachedFilterParameter;
import kd.bos.form.QingCachedFormParameter;
import kd.bos.form.QingCachedListFormParameter;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.lang.Lang;
import kd.bos.list.query.QueryFactory;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.tree.TreeFilterParameter;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ListShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;
    private static final String CAPTION = "caption";
    private static final String BOS_FORM_METADATA = "bos-form-metadata";
    private static final String ITEMS = "items";
    private static final String METAS = "metas";

    private ListFilterParameter listFilterParameter;

    private TreeFilterParameter treeFilterParameter;

    // 过滤方案标识
    private String filterSchemeId;

    // 列表查询框的初始值
    private String searchKeyword;

    // 当前使用组织
    private long useOrgId;

    /**
     * Starts empty with room for ten ids; the setter replaces the list rather than copying into
     * it.
     */
    private List<Long> useOrgIds = new ArrayList<Long>(10);

    // 多列表共享时的使用组织标识
    private String mutilListUseOrgId;

    // 隔离组织字段标识
    private String isolationOrgFieldKey;

    // 是否显示过滤面板
    private boolean showFilter;

    // 是否使用隔离组织
    private boolean isolationOrg;

    private boolean showQuickFilter;

    private String filterObjectId;

    private List<SqlParameter> sqlParams;

    private boolean showUsed;

    private boolean showApproved;

    private boolean lookUp;

    protected boolean multiSelect;

    private boolean mustInput;

    /**
     * Rows to preselect when the list opens; setSelectedRows refills it, and the property getter
     * serializes it.
     */
    ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
    /**
     * Control id of the bill list grid; createClientConfig always adds one entry under this id to
     * metas.items.
     */
    public final static String BILLLISTID = "billlistap";
    /**
     * Control id of the filter container; an entry with this id is emitted only in lookup mode.
     */
    public final static String FILTERCONTAINERID = "filtercontainerap";
    public final static String TOOLBARID = "toolbarap";
    /**
     * Control id of the selected-rows panel; an entry with this id is emitted only when
     * multiSelect is false.
     */
    public final static String F7SELECTEDLISTID = "f7selectedlistap";

    private ListUserOption listUserOption;

    private Long billTypeId;

    private String linkQueryDescription;

    /**
     * Primary keys for a link query; entries come from the single-key and range overloads of
     * addLinkQueryPkId.
     */
    private LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();
    private SelectedRowCondition selectedRowCondition;
    // 点击f7时 是否带出列表过滤框的高级筛选
    private boolean isF7ClickByFilter = false;
    private int f7Style;

    private boolean loadData = true;

    private boolean sqlQuery = false;

    /**
     * Starts as an empty string rather than null.
     */
    private String archiveKey = "";

    @SimplePropertyAttribute
    public String getArchiveKey() {
        return archiveKey;
    }

    public void setArchiveKey(String archiveKey) {
        this.archiveKey = archiveKey;
    }

    /**
     * The default value of true matches the field initializer, so an unset value and true are
     * treated alike.
     */
    @SimplePropertyAttribute(name = "LoadData")
    @DefaultValueAttribute("true")
    public boolean isLoadData() {
        return loadData;
    }
    public void setLoadData(boolean isLoadData) {
        this.loadData = isLoadData;
    }

    @SimplePropertyAttribute(name = "SqlQuery")
    public boolean isSqlQuery() {
        return sqlQuery;
    }
    public void setSqlQuery(boolean isSqlQuery) {
        this.sqlQuery = isSqlQuery;
    }

    @SimplePropertyAttribute(name = "isF7ClickByFilter")
    @SdkInternal
    public boolean isF7ClickByFilter() {
        return isF7ClickByFilter;
    }
    
    @SdkInternal
    public void setF7ClickByFilter(boolean isF7ClickByFilter) {
        this.isF7ClickByFilter = isF7ClickByFilter;
    }

    private boolean showFrequent;

    @SimplePropertyAttribute(name = "ShowFrequent")
    @SdkInternal
    public boolean isShowFrequent() {
        return showFrequent;
    }

    @SdkInternal
    public void setShowFrequent(boolean isShowFrequent) {
        this.showFrequent = isShowFrequent;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "F7Style")
    @SdkInternal
    public int getF7Style() {
        return f7Style;
    }
    @KSMethod
    @SdkInternal
    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }

    protected String billFormId;

    @Override
    public String getServiceAppId() {
        // A ServiceAppId custom param, when present and not blank, takes priority over the bill's
        // app.
        String serviceAppId = (String) getCustomParam("ServiceAppId");

        if (StringUtils.isBlank(serviceAppId)) {
            // Without a bill form id there is no app to look up, so the inherited resolution is
            // used.
            if (StringUtils.isBlank(this.billFormId)) {
                return super.getServiceAppId();
            }
            FormConfig cfg = FormMetadataCache.getFormConfig(this.billFormId);
            serviceAppId = cfg.getAppId();
            // A form config with no app id falls back to "bos".
            serviceAppId = serviceAppId == null ? "bos" : serviceAppId;
            // Caches the resolved id for later calls, but only when the custom params map is a
            // HashMap; other map implementations are left untouched and the id is resolved again
            // on the next call.
            if (this.getCustomParams() instanceof HashMap) {
                this.getCustomParams().put("ServiceAppId", serviceAppId);
            }
        }

        return convertBOSAppId(serviceAppId);
    }

    @KSMethod
    public void setSelectedRow(Object pkId) {
        setSelectedRows(new Object[] { pkId });
    }

    @KSMethod
    public void setSelectedRows(Object[] pkIds) {
        // Clearing first makes each call replace the selection. Null keys are skipped, so [1,
        // null, 3] yields two rows.
        listSelectedRowCollection.clear();
        for (Object pkId : pkIds) {
            if (pkId != null) {
                ListSelectedRow listSelectedRow = new ListSelectedRow(pkId, false);
                listSelectedRowCollection.add(listSelectedRow);
            }
        }
    }

    @SimplePropertyAttribute
    public String getLinkQueryDescription() {
        return linkQueryDescription;
    }

    public void setLinkQueryDescription(String linkQueryDescription) {
        this.linkQueryDescription = linkQueryDescription;
    }

    @SdkInternal
    @ComplexPropertyAttribute
    public SelectedRowCondition getSelectedRowCondition() {
        return selectedRowCondition;
    }

    @SdkInternal
    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    @SdkInternal
    @CollectionPropertyAttribute(collectionItemPropertyType = ListSelectedRow.class)
    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    @SdkInternal
    public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    // 链接查询的ids
    @CollectionPropertyAttribute(collectionItemPropertyType = LinkQueryPkIdCollection.class)
    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }

    public void setLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        this.linkQueryPkIdCollection = linkQueryPkIdCollection;
    }

    /**
     * Adds one key; the overload below adds a start/end pair of long keys as one entry.
     */
    public void addLinkQueryPkId(Object pkId) {
        linkQueryPkIdCollection.add(new LinkQueryPkId(pkId));
    }

    @SdkInternal
    public void addLinkQueryPkId(Long startLongPkId, Long endLongPkId) {
        linkQueryPkIdCollection.add(new LinkQueryPkId(startLongPkId, endLongPkId));
    }

    /**
     * Sets the defaults used by the client config: filter panel hidden, quick filter shown,
     * organization isolation on, not a lookup, multi-select on, and empty strings for the
     * shared-org and filter-object ids.
     */
    public ListShowParameter() {
        super();
        this.listFilterParameter = new ListFilterParameter();
        this.showFilter = false;
        this.isolationOrg = true;
        this.showQuickFilter = true;
        this.mutilListUseOrgId = "";
        this.filterObjectId = "";
        this.sqlParams = new ArrayList<SqlParameter>();
        this.showUsed = false;
        this.showApproved = false;
        this.lookUp = false;
        this.multiSelect = true;
    }

    @SimplePropertyAttribute
    public String getSelectedEntity() {
        // The list filter may have been set to null through its setter, so both accessors tolerate
        // that.
        if (getListFilterParameter() == null) {
            return null;
        }
        return getListFilterParameter().getSelectEntity();
    }

    public void setSelectedEntity(String selectEntity) {
        if (getListFilterParameter() == null) {
            return;
        }
        getListFilterParameter().setSelectEntity(selectEntity);
    }

    @KSMethod
    @ComplexPropertyAttribute
    public TreeFilterParameter getTreeFilterParameter() {
        // Created on first read, so callers always receive an instance; the setter ignores null so
        // this stays true.
        if (treeFilterParameter == null) {
            treeFilterParameter = new TreeFilterParameter();
        }
        return treeFilterParameter;
    }

    public void setTreeFilterParameter(TreeFilterParameter treeFilterParameter) {
        if (treeFilterParameter == null) {
            return;
        }
        this.treeFilterParameter = treeFilterParameter;
    }

    @KSMethod
    @ComplexPropertyAttribute
    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @KSMethod
    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getFilterSchemeId() {
        return filterSchemeId;
    }

    @KSMethod
    public void setFilterSchemeId(String filterSchemeId) {
        this.filterSchemeId = filterSchemeId;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getSearchKeyword() {
        return searchKeyword;
    }

    @KSMethod
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    @KSMethod
    @SimplePropertyAttribute
    public long getUseOrgId() {
        return useOrgId;
    }

    @KSMethod
    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

    @KSMethod
    @SimplePropertyAttribute
    @Deprecated
    @SdkInternal
    public String getMutilListUseOrgId() {
        return mutilListUseOrgId;
    }

    @KSMethod
    @Deprecated
    @SdkInternal
    public void setMutilListUseOrgId(String mutilListUseOrgId) {
        this.mutilListUseOrgId = mutilListUseOrgId;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getIsolationOrgFieldKey() {
        return isolationOrgFieldKey;
    }

    @KSMethod
    public void setIsolationOrgFieldKey(String isolationOrgFieldKey) {
        this.isolationOrgFieldKey = isolationOrgFieldKey;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "ShowFilter")
    public boolean isShowFilter() {
        return showFilter;
    }

    @KSMethod
    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "IsolationOrg")
    @DefaultValueAttribute("true")
    public boolean isIsolationOrg() {
        return isolationOrg;
    }

    @KSMethod
    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "ShowQuickFilter")
    public boolean isShowQuickFilter() {
        return showQuickFilter;
    }

    @KSMethod
    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    @SdkInternal
    @SimplePropertyAttribute
    @Deprecated
    public String getFilterObjectId() {
        return filterObjectId;
    }

    @SdkInternal
    @Deprecated
    public void setFilterObjectId(String filterObjectId) {
        this.filterObjectId = filterObjectId;
    }

    @SdkInternal
    @CollectionPropertyAttribute(collectionItemPropertyType = SqlParameter.class)
    public List<SqlParameter> getSqlParams() {
        return sqlParams;
    }

    @SdkInternal
    public void setSqlParams(List<SqlParameter> sqlParams) {
        this.sqlParams = sqlParams;
    }

    @SimplePropertyAttribute(name = "ShowUsed")
    @KSMethod
    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    @SimplePropertyAttribute(name = "ShowApproved")
    @KSMethod
    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    @SimplePropertyAttribute(name = "LookUp")
    @KSMethod
    public boolean isLookUp() {
        return lookUp;
    }

    @KSMethod
    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    /**
     * Stored as an enum but exposed as an int; setPageMode converts through PageMode.valueOf.
     */
    private PageMode pageMode = PageMode.Default;

    @SimplePropertyAttribute
    @KSMethod
    public int getPageMode() {
        return pageMode.getPageMode();
    }

    public void setPageMode(int pageMode) {
        this.pageMode = PageMode.valueOf(pageMode);
    }

    @Override
    protected String getViewClass() {
        // Class name of the view that renders this parameter as a list.
        return "kd.bos.mvc.list.ListView";
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getBillFormId() {
        return billFormId;
    }

    @KSMethod
    public void setBillFormId(String billEntityId) {
        this.billFormId = billEntityId;
    }

    @Override
    public String getIdentifyFormId() {
        // Joins the form id and the bill form id, e.g. form "bos_list" with bill "demo_bill" gives
        // "bos_list-demo_bill". A null bill id appears as "null".
        return this.getFormId() + "-" + this.billFormId;
    }

    /**
     * Loads the current user's list personalization for this bill, using the user option defined
     * in the list config. The request context user id must parse as a long.
     */
    @SdkInternal
    protected void queryListUserOption(FormConfig listConfig) {
        // 从listConfig配置中获取getListUserOption后，查询用户个性化参数
        Map<String, Object> listUserOptions = ParameterHelper.getListOptions(Long.parseLong(RequestContext.get().getUserId()),
                getBillFormId(), listConfig.getListUserOption(), null);
        this.listUserOption = new ListUserOption(listUserOptions);

    }

    @Override
    protected void getFormConfigFromMeta() {

        FormConfig listConfig = null;
        // The list config can only be looked up by bill form id; without one the generic list form
        // is used.
        if (!StringUtils.isBlank(this.billFormId)) {
            listConfig = FormMetadataCache.getListFormConfig(this.billFormId);
        }
        if (listConfig != null) {
            // A form id set by the caller wins; otherwise the list form id from the bill's list
            // config is used.
            if (StringUtils.isBlank(getFormId()))
                setFormId(listConfig.getListFormId());
            queryListUserOption(listConfig);

        } else if (StringUtils.isBlank(getFormId()))
            setFormId("bos_list");
        // 表单列表显示
        if (listConfig != null) {
            // Loads the form config of the chosen list form and overlays it with the bill's list
            // settings. The list plugins are appended after the form's own, and caption, options,
            // form ids, title, show type, Qing view and double-click come from the list config.
            FormConfig config = FormMetadataCache.getFormConfig(getFormId());
            // 追加列表配置中的插件
            config.getPlugins().addAll(listConfig.getPlugins());

            config.setCaption(listConfig.getCaption());
            config.setListUserOption(listConfig.getListUserOption());
            config.setListFormId(listConfig.getListFormId());
            config.setF7ListFormId(listConfig.getF7ListFormId());
            config.setShowTitle(listConfig.isShowTitle());
            config.setShowType(listConfig.getShowType());
            config.setQingView(listConfig.isQingView());

            // The parameter's own caption is kept if set; otherwise the list config caption is
            // used.
            if (StringUtils.isBlank(getCaption())) {
                setCaption(listConfig.getCaption().toString());
            }

            config.setAllowDoubleClick(listConfig.isAllowDoubleClick());

            setFormConfig(config);
        } else {
            // No list config was found: the inherited loading runs, and the caption becomes the
            // display name of the bill's entity type.
            super.getFormConfigFromMeta();
            if (getBillFormId() != null) {
                String entityId = FormMetadataCache.getFormConfig(getBillFormId()).getEntityTypeId();
                getFormConfig().setCaption(EntityMetadataCache.getDataEntityType(entityId).getDisplayName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    <T> List<T> getListControls(Class<T> classT, FormRoot formRoot) {
        List<T> controlLists = new ArrayList<T>();
        for (Control control : formRoot.getItems()) {
            if (classT.isInstance(control)) {
                controlLists.add((T) control);
            } else if (control instanceof Container) {
                getControls(classT, controlLists, (Container) control);
            }
        }
        return controlLists;
    }

    @SuppressWarnings("unchecked")
    <T> void getControls(Class<T> classT, List<T> controlLists, Container container) {
        for (Control control : container.getItems()) {
            if (classT.isInstance(control)) {
                controlLists.add((T) control);
            } else if (control instanceof Container) {
                getControls(classT, controlLists, (Container) control);
            }
        }
    }

    /**
     * Reads cached system parameters for the current organization, using the app id and view type
     * given here and the parameter's default account book id.
     */
    private static Map<String, Object> getSystemParam() {
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        param.setOrgId(RequestContext.get().getOrgId());
        param.setViewType("15");
        return ParameterReader.loadSystemParameterFromCache(null, param.getAppId(), param.getViewType(), param.getOrgId(), param.getActBookId());
    }

    protected Map<String, Object> getClientConfig(final Map<String, Object> setting) {

        // Calls the inherited createClientConfig directly, because this class overrides it and
        // calling the override would loop.
        Map<String, Object> clientCfg = super.createClientConfig(setting);

        //单据ID
        clientCfg.put("billFormId", getBillFormId());

        // The hook's return value is ignored, so overrides must change the map passed in rather
        // than return a new one.
        setClientCfg(clientCfg);

        return clientCfg;
    }

    /**
     * 可重载参数个性化的逻辑部分
     */
    @SdkInternal
    protected Map<String, Object> setClientCfg(Map<String, Object> clientCfg) {
        // In lookup mode the client opens in edit status, is flagged as F7, and the page mode
        // field is set to 2. That change persists on this object.
        if (isLookUp()) {
            clientCfg.put("status", OperationStatus.EDIT.getValue());
            clientCfg.put("isf7", isLookUp());
            setPageMode(2);
        }

        // Page mode is written only when it is not 1, so the client keeps its own default in that
        // case.
        if (pageMode != null && pageMode.getPageMode() != 1) {
            clientCfg.put("pageMode", pageMode.getPageMode());
        }

        return clientCfg;
    }

    @Override
    public Map<String, Object> createClientConfig(Map<String, Object> setting) {
        // Builds the base map, including the billFormId and the hook, before the caption and
        // control entries are adjusted.
        Map<String, Object> clientCfg = getClientConfig(setting);

        //将多语言实体名称描述按规则转换为列表
        LocaleString caption = (LocaleString) clientCfg.get(CAPTION);
        // The caption text is taken in the current language; a missing caption or item becomes "".
        String locale = Lang.get().toString();
        String captionName = caption == null ? "" : toSafeString(caption.getItem(locale));
        String listExt = ResManager.loadKDString("列表", "ListShowParameter_0", BOS_FORM_METADATA);
        String viewExt = ResManager.loadKDString("视图", "ListShowParameter_1", BOS_FORM_METADATA);
        String queryExt = ResManager.loadKDString("查询", "ListShowParameter_2", BOS_FORM_METADATA);
        // Only in zh_CN, a caption that ends with none of the list, view or query suffixes is
        // wrapped in the ListShowParameter_3 format. That format adds the list suffix to the
        // caption.
        if ("zh_CN".equals(locale) && StringUtils.isNotBlank(captionName) && endsWithOne(captionName, listExt, viewExt, queryExt) == -1) {
            String newCaption = String.format(ResManager.loadKDString("%s列表", "ListShowParameter_3", BOS_FORM_METADATA), captionName);
            clientCfg.put(CAPTION, new LocaleString(newCaption));
        }

        //标题已以“列表”结尾时直接使用原标题
        if (StringUtils.isNotBlank(captionName) && endsWithOne(captionName, listExt, viewExt) == 0) {
            clientCfg.put(CAPTION, new LocaleString(captionName));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> metas = (Map<String, Object>) clientCfg.get(METAS);
        // Creates metas when the base config has none, so the item entries below always have a
        // home.
        if (metas == null) {
            metas = new HashMap<String, Object>();
            clientCfg.put(METAS, metas);
        }

        // 构建控件视图
        List<Map<String, Object>> list;
        if (metas.get(ITEMS) == null) {
            list = new ArrayList<Map<String, Object>>();
        } else {
            // An existing items list is reused and appended to, keeping entries the base config
            // already produced.
            list = (List<Map<String, Object>>) metas.get(ITEMS);
        }

        // The selected-rows panel gets an entry only in single-select mode.
        if (!isMultiSelect()) {
            Map<String, Object> ctl = new HashMap<String, Object>();
            ctl.put("id", F7SELECTEDLISTID);
            ctl.put("vi", 7);
            list.add(ctl);
        }
        //隐藏“显示禁用数据”控件
        if (!this.isF7ClickByFilter()) {
            Map<String, Object> ctl = new HashMap<String, Object>();
            ctl.put("id", "isshowdisabled");
            ctl.put("vi", 7);
            list.add(ctl);
        }
        //未显示常用资料时隐藏常用资料面板
        if (!this.isShowFrequent()) {
            Map<String, Object> ctl = new HashMap<String, Object>();
            ctl.put("id", "userfavorite_flex");
            ctl.put("vi", 7);
            list.add(ctl);
        }

        Map<String, Object> billListMap = new HashMap<String, Object>();
        billListMap.put("id", BILLLISTID);

        // ismul mirrors isMultiSelect.
        if (!this.isMultiSelect()) {
            billListMap.put("ismul", false);
        } else {
            billListMap.put("ismul", true);
        }

        // The query type comes from QueryFactory's global setting, not from this object's sqlQuery
        // property.
        if (QueryFactory.isSqlQuery()) {
            billListMap.put("queryType", "SqlQuery");
        }
        // defaultFocus is read as text and matched with Boolean.parseBoolean, so only "true" in
        // any case sets the flag. Any other value leaves it out.
        Object defaultFocus = this.getCustomParams().get("defaultFocus");
        if (defaultFocus != null){
            if(Boolean.parseBoolean(defaultFocus.toString())){
                billListMap.put("defaultFocus", true);
            }
        }
        list.add(billListMap);

        // Ordinary lists get the bill's toolbar. Lookups get a filter-container entry instead,
        // carrying the downKeyFocus custom param when one is given.
        if (!this.isLookUp()) {
            addListToolbar(list);
        }else {
            Map<String, Object> ctl = new HashMap<String, Object>();
            ctl.put("id", FILTERCONTAINERID);
            ctl.put("islk", true);
            Object downKeyFocus = this.getCustomParams().get("downKeyFocus");
            if(downKeyFocus != null){
                ctl.put("downKeyFocus", downKeyFocus);
            }
            list.add(ctl);
        }


        metas.put(ITEMS, list);
        clientCfg.put(METAS, metas);

        // Passes the finished map to callBuilderFunc, with a supplier of the same map as the
        // alternative result.
        return callBuilderFunc(() -> formShowParameterBuilder.createListClientConfig(clientCfg), () -> clientCfg);
    }

    private String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Returns the index of the first suffix that src ends with, skipping null suffixes, or -1 if
     * none match. For example, "abc" against ("x", "bc") gives 1.
     */
    private int endsWithOne(String src, String... dest) {
        for (int i = 0, len = dest.length; i < len; i++) {
            String m = dest[i];
            if (m != null && src.endsWith(m)) {
                return i;
            }
        }
        return -1;
    }

    @SdkInternal
    protected void addListToolbar(List<Map<String, Object>> list) {
        // Without a bill form id there is no toolbar to look up, so none is added.
        if (StringUtils.isNotBlank(this.billFormId)) {
            Map<String, Object> toolbar = createToolBar(this.billFormId);
            list.add(toolbar);
        }
    }

    private Map<String, Object> createToolBar(String entityId) {
        // The toolbar map is fetched from the form metadata cache and changed in place below.
        Map<String, Object> toolBar = FormMetadataCache.getListToolBar(entityId);
        List<Object> items = (List<Object>) toolBar.get(ITEMS);
        // The toolbar id and the title rewrite are applied only when the toolbar has items; an
        // empty toolbar is returned as fetched.
        if (items != null && !items.isEmpty()) {
            toolBar.put("id", TOOLBARID);
            fillImportExportWhite(items);
        }
        return toolBar;
    }

    @SuppressWarnings("unchecked")
    private void fillImportExportWhite(List<Object> items){
        // 获取引入引出下拉控件
        Map<String, Object> moreItem = null;
        // Finds the first item that is a LinkedHashMap with id "baritemap" and type "baritem";
        // other items are skipped.
        for(Object item : items) {
            if (!(item instanceof LinkedHashMap)) { continue; }
            LinkedHashMap itemMap = (LinkedHashMap) item;
            Object id = itemMap.get("id");
            Object type = itemMap.get("type");
            if ("baritemap".equals(id) && "baritem".equals(type)) {
                moreItem = itemMap;
                break;
            }
        }
        if (moreItem != null) {
            List<Map<String, Object>> dropDownItems = (List<Map<String, Object>>) moreItem.get("items");

            if (CollectionUtils.isNotEmpty(dropDownItems)) {
                Map<String, Object> importExportWhite = getImportExportWhite();

                for (Map<String, Object> dropDownItem : dropDownItems) {
                    // Each dropdown entry is keyed as operationKey$zh_CN title. A title still
                    // equal to the stock title forms a key in the lookup table, and that entry's
                    // title is then replaced by the localized map. A changed title forms a
                    // different key and is kept.
                    String operationKey = (String) dropDownItem.get("operationKey");
                    Map<String, String> titleMap = (Map<String, String>) dropDownItem.get("title");
                    // Entries without a title map are skipped.
                    if(titleMap != null) {
                        String zhTitle = titleMap.get("zh_CN");
                        // operationKey$title判断导入引出下拉控件是否有过修改
                        String whiteKey = operationKey + "$" + zhTitle;
                        if (importExportWhite.containsKey(whiteKey)) {
                            dropDownItem.put("title", importExportWhite.get(whiteKey));
                        }
                    }
                }
            }
        }
    }


    //获取引入引出下拉控件，用于判断下拉更多控件是否有被更改显示文案的
    private Map<String, Object> getImportExportWhite(){
        // Builds seven pairs. Each key is an operation key plus "$" plus the zh_CN text of one
        // resource, and each value is the full locale map of a second resource used as the new
        // title.
        Map<String, Object> importExportWhite = new HashMap<>(8);
        //引入数据
        String importDataWhiteKey = String.format("importdata$%s", ResManager.getLocaleString("引入数据", "ListShowParameter_11", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(importDataWhiteKey, converLocaleToMap(ResManager.getLocaleString("导入数据", "ListShowParameter_4", BOS_FORM_METADATA)));
        //查看引入结果
        String importDetailsWhiteKey = String.format("importdetails$%s", ResManager.getLocaleString("查看引入结果", "ListShowParameter_12", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(importDetailsWhiteKey, converLocaleToMap(ResManager.getLocaleString("查看导入结果", "ListShowParameter_5", BOS_FORM_METADATA)));
        //引出数据（按引出模板）
        String exportListExptWhiteKey = String.format("exportlist_expt$%s", ResManager.getLocaleString("引出数据（按引出模板）", "ListShowParameter_13", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportListExptWhiteKey, converLocaleToMap(ResManager.getLocaleString("导出数据（按导出模板）", "ListShowParameter_6", BOS_FORM_METADATA)));
        //引出数据（按列表）
        String exportListBySelectFieldsWhiteKey = String.format("exportlistbyselectfields$%s", ResManager.getLocaleString("引出数据（按列表）", "ListShowParameter_14", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportListBySelectFieldsWhiteKey, converLocaleToMap(ResManager.getLocaleString("导出数据（按列表）", "ListShowParameter_7", BOS_FORM_METADATA)));
        //引出数据（按引入模板）
        String exportListWhiteKey = String.format("exportlist$%s", ResManager.getLocaleString("引出数据（按引入模板）", "ListShowParameter_15", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportListWhiteKey, converLocaleToMap(ResManager.getLocaleString("导出数据（按导入模板）", "ListShowParameter_8", BOS_FORM_METADATA)));
        //查看引出结果
        String exportDetailsWhiteKey = String.format("exportdetails$%s", ResManager.getLocaleString("查看引出结果", "ListShowParameter_16", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportDetailsWhiteKey, converLocaleToMap(ResManager.getLocaleString("查看导出结果", "ListShowParameter_9", BOS_FORM_METADATA)));
        //引入引出个性化设置
        String importExportUserSetWhiteKey = String.format("importexport_userset$%s", ResManager.getLocaleString("引入引出个性化设置", "ListShowParameter_17", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(importExportUserSetWhiteKey, converLocaleToMap(ResManager.getLocaleString("导入导出个性化设置", "ListShowParameter_10", BOS_FORM_METADATA)));
        return importExportWhite;
    }

    //LocaleString转换为Map
    private Map<String, String> converLocaleToMap(LocaleString localeString){
        // Copies the LocaleString entries into a plain map, which is the shape the title field
        // holds on the dropdown entries.
        Map<String, String> localeMap = new HashMap<>(8);
        Set<Map.Entry<String, String>> localeEntry = localeString.entrySet();
        for(Map.Entry<String, String> entry : localeEntry){
            localeMap.put(entry.getKey(), entry.getValue());
        }
        return localeMap;
    }

    @SimplePropertyAttribute(name = "MultiSelect")
    @DefaultValueAttribute("true")
    @KSMethod
    public boolean isMultiSelect() {
        return multiSelect;
    }

    @KSMethod
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @SimplePropertyAttribute(name = "MustInput")
    @KSMethod
    public boolean isMustInput() {
        return mustInput;
    }

    @KSMethod
    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public String getSettingKey() {
        // The bill form id plus ".ListSetting"; a null bill id gives "null.ListSetting".
        return getBillFormId() + ".ListSetting";
    }

    @ComplexPropertyAttribute
    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    @Override
    public QingCachedFormParameter createQingCachedFormParameter() {
        // Builds a cacheable snapshot of the list's identity and custom params, and adds the
        // filter scheme, the isolation flag and the list filter's fields, entity, order and
        // filters.
        QingCachedListFormParameter qingCachedListFormParameter = new QingCachedListFormParameter(
                getBillFormId(),
                getFormId(),
                getAppId(),
                getCaption(),
                getCustomParams());
        qingCachedListFormParameter.setFilterSchemeId(getFilterSchemeId());
        qingCachedListFormParameter.setIsolationOrg(isIsolationOrg());
        // The filter snapshot is attached only when a list filter is present.
        if (listFilterParameter != null) {
            qingCachedListFormParameter.setQingCachedFilterParameter(new QingCachedFilterParameter(
                    listFilterParameter.getSelectFields(),
                    listFilterParameter.getSelectEntity(),
                    listFilterParameter.getOrderBy(),
                    listFilterParameter.getQFilters()));
        }
        return qingCachedListFormParameter;
    }

    @SimplePropertyAttribute
    public Long getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(Long billTypeId) {
        this.billTypeId = billTypeId;
    }

    @SimplePropertyAttribute
    public List<Long> getUseOrgIds() {
        return useOrgIds;
    }

    public void setUseOrgIds(List<Long> useOrgIds) {
        this.useOrgIds = useOrgIds;
    }

    @SdkInternal
    @Override
    public Plugin getDynProxyPlugin() {
        // The last argument is one more than the number of plugins in the form config.
        return FormDynamicProxyPluginFactory.getProxyPlugin("3", "1", formConfig.getPlugins().size()+1);
    }

    @Override
    protected void registerKingScriptDynamicPlugin() {
        // Wraps the form config's plugins in a list plugin proxy for this bill, with the flag set
        // to false, and registers it.
        KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory.create( KingScriptFormDynamicProxyPluginFactory.PluginObject.createListPluginProxy(formConfig.getPlugins(), getBillFormId(), false));
        proxyPlugin.register();
    }
}
