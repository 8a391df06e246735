/*
 * Builds lookup searches for base data: static helpers turn a keyword into a QFilter, choose and
 * caption the dropdown columns, and copy result rows into fixed-slot string arrays, while an
 * instance bound to a QueryLookUpdataParameter runs the query itself. queryLookUpdata first lets
 * any custom controller adjust the list parameter, then builds the select list and order-by,
 * queries through the full-text adapter or the ORM depending on system properties, swaps each row
 * for its name-version data, and passes the rows to assembleData. Slots 0, 1 and 2 of each row
 * array hold primary key, number and name, as laid out by getFieldsIndexMap and filled by
 * setDataByColumns.
 */
package kd.bos.filter.helper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.ICustomController;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.orm.query.fulltext.ESAdapter;
import kd.bos.param.ParameterReader;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 基础资料的查询助手。
 */
@SdkPublic
public final class BaseDataSearchHelper {
    private static final Log log = LogFactory.getLog(BaseDataSearchHelper.class);
    public static final String BOS_FORM_METADATA = "bos-form-metadata";
    /**
     * Set once by the constructor; every instance method reads the list parameter, entity type,
     * fields, paging and sort order from it, so queryLookUpdata and getNameVersionData see the
     * same request.
     */
    private QueryLookUpdataParameter queryLookUpdataParameter;

    public BaseDataSearchHelper(QueryLookUpdataParameter queryLookUpdataParameter) {
        this.queryLookUpdataParameter = queryLookUpdataParameter;
    }

    /**
     * “quicksearch.enable”为区分启停用快搜用。如果为true，走快搜；如果为false，从数据库查询。"quicksearch.storage"区分es还是hbase用，默认走es。
     */
    private boolean isQuickSearch() {
        String qsEnable = System.getProperty("quicksearch.enable");
        // Only the exact string "true" turns quick search on; an unset property or any other value
        // falls back to the database query.
        return "true".equals(qsEnable);
    }

    /**
     * quicksearch.storage 默认 elasticsearch：es数据， 否则表示hbase数据
     */
    private boolean isEsStorage() {
        String qsStorage = System.getProperty("quicksearch.storage", "elasticsearch");
        // An unset property counts as elasticsearch, so quick search only needs quicksearch.enable
        // to be set.
        return "elasticsearch".equals(qsStorage);
    }

    /**
     * 构造基础资料模糊搜索的过滤条件
     *
     * @param searchKey    查询关键字
     * @param searchFields 查询字段，带包名，如：a.b.c
     * @param entityName   实体名
     * @return 构造基础资料模糊搜索的过滤条件
     */
    public static QFilter getSearchFilter(String searchKey, List<String> searchFields, String entityName) {
        QFilter searchQFilter = null;
        // A blank keyword or an empty field list returns null rather than an empty filter, so
        // callers must handle null.
        if (!StringUtils.isNotBlank(searchKey) || searchFields.isEmpty()) {
            // 没搜索关键字和搜索字段表示不用搜索
            return searchQFilter;
        }
        Map<String, Object> pubSysParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
        String searchtype = "1";
        if (pubSysParam != null) {
            // If the cached parameters lack a searchtype entry the value becomes null, which later
            // compares unequal to "2" just like the default "1".
            searchtype = (String) pubSysParam.get("searchtype");
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        // 将普通字段和加密字段分成两个列表，普通字段模糊查询，加密字段走精确匹配”=“
        List<String> encryptFields = new ArrayList<>(6);
        // 构造的时候searchFields外部还在使用，所以新构造一个
        searchFields = new ArrayList<>(searchFields);
        Iterator<String> iterator = searchFields.iterator();
        while (iterator.hasNext()) {
            String searchField = iterator.next();
            IDataEntityProperty prop = entityType.findProperty(searchField);
            // 处理加密字段
            boolean isEncrypt = PrivacyCenterUtils.isEncryptField(prop);
            // Encrypted values cannot be matched by a partial text search, so these fields are
            // moved to the exact-match list instead of being dropped.
            if (isEncrypt) {
                // 模糊搜索的字段中去除加密字段
                iterator.remove();
                // 将加密字段等值查询
                encryptFields.add(searchField);
                continue;
            }
            //剔除脱敏属性字段的非加密字段
            if (PrivacyCenterUtils.isDesenAndNoSearch(prop)) {
                log.info("脱敏字段支持查询未开启或脱敏策略不符合条件，因此屏蔽该脱敏字段。searchField：{}", searchField);
                iterator.remove();
            }
        }
        if (!searchFields.isEmpty()) {
            // The first argument is true only when searchtype is "2". For fields [name, phone]
            // with phone encrypted, this builds a text match on name only.
            searchQFilter = QFilter.ftlike("2".equals(searchtype), searchKey, searchFields.toArray(new String[0]));
        }
        // 将加密字段等值查询
        for (String encryptField : encryptFields) {
            // When every field was encrypted no text filter exists yet, so the first equality
            // becomes the base filter. Continuing the example, the result is the name match or
            // phone = keyword.
            if (searchQFilter == null) {
                searchQFilter = new QFilter(encryptField, "=", searchKey);
                continue;
            }
            searchQFilter.or(new QFilter(encryptField, "=", searchKey));
        }
        return searchQFilter;
    }

    /**
     * 根据回写索引来快速查找，主键、编码、名称分别对应索引0、1、2
     */
    public static Map<String, Integer> getFieldsIndexMap(BasedataEntityType basedataEntityType, List<String> showFields) {
        Map<String, Integer> fieldsIndexMap = new HashMap<>();
        for (String showField : showFields) {
            // Each show field is compared to the primary key, number and name in that order;
            // fields matching none get no entry, and setDataByColumns then places them by their
            // list position.
            if (showField.equals(basedataEntityType.getPrimaryKey().getName())) {
                fieldsIndexMap.put(showField, 0);
            } else if (showField.equals(basedataEntityType.getNumberProperty())) {
                fieldsIndexMap.put(showField, 1);
            } else if (showField.equals(basedataEntityType.getNameProperty())) {
                fieldsIndexMap.put(showField, 2);
            }
        }
        return fieldsIndexMap;
    }

    /**
     * 加载模糊查询的显示列设置
     */
    public static FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        FuzzySearch setting = null;
        BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
        if (billParam.getFuzzySearch() != null) {
            // Master-data mode applies when a master id property is named and its type code is 2;
            // the number and name columns then come from the referenced master entity.
            if (StringUtils.isNotBlank(refBDType.getMasteridPropName()) && refBDType.getMasteridType() == 2) {
                IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
                if (masteridProp instanceof MasterBasedataProp) {
                    setting = buildDefLookUpSetting(refBDType);
                    for (ShowColumn col : billParam.getFuzzySearch().getComboListFields()) {
                        // Name and number are skipped here because buildDefLookUpSetting already
                        // added them with master-entity paths; configured "id" is mapped to the
                        // real primary key name while keeping its configured visibility.
                        if (!"name".equals(col.getId()) && !"number".equals(col.getId())) {
                            if ("id".equals(col.getId())) {
                                ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0.0F, -1, 0, col.isVisible());
                                continue;
                            }
                            ParameterHelper.addItem(setting, col.getId(), col.getCaption(), col.getWidth(), col.isVisible());
                        }
                    }
                }
            } else {
                // A configured fuzzy-search setting outside master-data mode is used as it is.
                setting = billParam.getFuzzySearch();
            }
        } else {
            setting = buildDefLookUpSetting(refBDType);
        }

        // The primary key column is appended hidden in every branch so each row carries its id for
        // selection.
        ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0.0F, -1, 0, false);
        return setting;
    }


    /**
     * 根据实体类型更新显示列的标题
     */
    public static void setComboFieldCaption(BasedataEntityType refBDType, FuzzySearch setting) {
        if (refBDType == null || setting == null) {
            return;
        }
        for (ShowColumn column : setting.getComboListFields()) {
            IDataEntityProperty prop = null;
            String fieldId = column.getId();
            // The id column keeps its fixed caption.
            if ("id".equals(fieldId)) {
                continue;
            }
            if (StringUtils.isNotBlank(fieldId)) {
                String[] fields = fieldId.split("\\.");
                // A two-part id such as "entry.field" whose first part is an entry property is
                // looked up by the inner field name; any other id falls back to a whole-path
                // lookup below.
                if (fields.length == 2 && refBDType.getProperty(fields[0]) instanceof EntryProp) {
                    prop = refBDType.findProperty(fields[1]);
                }
            }
            if (prop == null) {
                prop = refBDType.findProperty(fieldId);
            }
            if (StringUtils.isNotBlank(refBDType.getMasteridPropName()) &&
                    refBDType.getMasteridType() == 2) {
                IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
                if (masteridProp instanceof MasterBasedataProp) {
                    RefEntityType refDBType2 =
                            (RefEntityType) ((MasterBasedataProp) masteridProp).getComplexType();
                    // For a master id property named "masterid" and a master number property
                    // "number", this gives "masterid.number", the same path buildDefLookUpSetting
                    // writes for such columns, so their captions come from the master entity.
                    String number = String.format("%s.%s", refBDType.getMasteridPropName(),
                            refDBType2.getNumberProperty());
                    String name = String.format("%s.%s", refBDType.getMasteridPropName(),
                            refDBType2.getNameProperty());
                    if (fieldId.equals(number)) {
                        prop = refDBType2.getProperty(refDBType2.getNumberProperty());
                    }
                    if (fieldId.equals(name)) {
                        prop = refDBType2.getProperty(refDBType2.getNameProperty());
                    }
                }
            }
            // Columns whose property cannot be resolved keep their existing caption.
            if (prop != null) {
                column.setCaption(prop.getDisplayName().toString());
            }
        }
    }

    private static FuzzySearch buildDefLookUpSetting(BasedataEntityType refBDType) {
        FuzzySearch setting = new FuzzySearch();
        String number = refBDType.getNumberProperty();
        String name = refBDType.getNameProperty();
        // In master-data mode the own number and name are replaced by paths into the master entity
        // when that entity defines them, and captions come from resource strings since the path is
        // not an own property.
        if (StringUtils.isNotBlank(refBDType.getMasteridPropName()) && refBDType.getMasteridType() == 2) {
            IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
            number = refBDType.getNumberProperty();
            name = refBDType.getNameProperty();
            if (masteridProp instanceof MasterBasedataProp) {
                RefEntityType refDBType2 = (RefEntityType) ((MasterBasedataProp) masteridProp).getComplexType();
                if (StringUtils.isNotBlank(refDBType2.getNumberProperty())) {
                    number = String.format("%s.%s", refBDType.getMasteridPropName(), refDBType2.getNumberProperty());
                }

                if (StringUtils.isNotBlank(refDBType2.getNameProperty())) {
                    name = String.format("%s.%s", refBDType.getMasteridPropName(), refDBType2.getNameProperty());
                }
            }

            if (StringUtils.isNotBlank(number)) {
                // Default number and name columns are 156 wide and visible.
                ParameterHelper.addItem(setting, number, ResManager.loadKDString("编码", "BizBasedataEdit_0", "bos-form-metadata"), 156.0F, true);
            }

            // The name column is skipped when it resolves to the same path as number, avoiding a
            // duplicated column.
            if (StringUtils.isNotBlank(name) && !StringUtils.equals(number, name)) {
                ParameterHelper.addItem(setting, name, ResManager.loadKDString("名称", "BizBasedataEdit_1", "bos-form-metadata"), 156.0F, true);
            }
        } else {
            if (StringUtils.isNotBlank(number)) {
                // Outside master-data mode captions come from the entity's own property display
                // names.
                ParameterHelper.addItem(setting, number, refBDType.findProperty(number).getDisplayName().toString(), 156.0F, true);
            }

            if (StringUtils.isNotBlank(name) && !name.equals(number)) {
                ParameterHelper.addItem(setting, name, refBDType.findProperty(name).getDisplayName().toString(), 156.0F, true);
            }
        }
        return setting;
    }


    /**
     * 模糊查询基础资料的方法.
     */
    public List<Object> queryLookUpdata() {
        // Logs under the BasedataEdit category, shadowing the class logger for this method.
        Log log = LogFactory.getLog(BasedataEdit.class);
        ListShowParameter para = queryLookUpdataParameter.getPara();
        if (para == null) {
            return new ArrayList<>();
        }
        BasedataEntityType dt = queryLookUpdataParameter.getDt();
        // 为保证自定义控制器生效，需要在正式查询前获取控制器的控制策略
        String customController = dt.getCustomControllerProperty();
        if (customController != null) {
            Class<?> clz;
            try {
                clz = Class.forName(customController);
                Object newInst = clz.newInstance();
                if (newInst instanceof ICustomController) {
                    ICustomController controller = (ICustomController) newInst;
                    controller.setCustomQFilters(para);
                }
            } catch (Exception e) {
                log.error(e);
                // Any failure to load or create the controller ends the search with a KDException
                // instead of querying without its filters.
                throw new KDException(e, BosErrorCode.beanCreation,
                        ResManager.loadKDString("BaseDataSearchHelper创建自动定义控制器实例失败！",
                                "BaseDataSearchHelper_0",
                                "bos-form-metadata"));
            }
        }
        List<QFilter> filters = para.getListFilterParameter().getQFilters();
        // With no search fields the search does not run and an empty list is returned.
        if (!queryLookUpdataParameter.getSearchFields().isEmpty()) {
            String orderBy = para.getListFilterParameter().getOrderBy();
            // The literal "no" suppresses the extra sort column; any other value, including empty,
            // goes through addSortOrder.
            if (!StringUtils.equals("no", queryLookUpdataParameter.getSortOrder())) {
                orderBy = addSortOrder(orderBy, dt, queryLookUpdataParameter.getSortOrder());
            }
            Set<String> selectFiledSet = new LinkedHashSet<>(16);
            selectFiledSet.addAll(queryLookUpdataParameter.getShowFields());
            if (!StringUtils.isEmpty(orderBy)) {
                // Each order-by item adds its first word, lower-cased, to the select list, so
                // "number asc, createtime desc" adds number and createtime; the LinkedHashSet
                // keeps show fields first and drops repeats.
                String[] tempStrs = orderBy.trim().split(",");
                for (String temp : tempStrs) {
                    selectFiledSet.add(temp.trim().split(" ")[0].toLowerCase());
                }
            }
            String fields = selectFiledSet.stream().collect(Collectors.joining(","));
            DynamicObjectCollection queryCollection = null;
            int start = queryLookUpdataParameter.getStart();
            int limit = queryLookUpdataParameter.getLimit();
            if (isQuickSearch() && isEsStorage()) {
                // 走快搜
                try (ESAdapter esAdapter = ESAdapter.create()) {
                    // One row more than limit is requested, and the row offset passed on is start
                    // minus one; both paths use the same arguments so they return comparable
                    // collections.
                    try (DataSet ds = esAdapter.queryDataSet(this.getClass().getName(), dt.getName(), fields, filters.toArray(new QFilter[0]), orderBy, limit + 1, WithEntityEntryDistinctable.get())) {
                        queryCollection = esAdapter.toPlainDynamicObjectCollection(ds, start - 1, limit + 1);
                    }
                } catch (IOException e) {
                    // A failure closing or using the full-text adapter yields an empty result
                    // rather than an exception.
                    return new ArrayList<>();
                }
            } else {
                ORM orm = ORM.create();
                try (DataSet ds = orm.queryDataSet(this.getClass().getName(), dt.getName(), fields, filters.toArray(new QFilter[0]), orderBy, limit + 1, WithEntityEntryDistinctable.get())) {
                    queryCollection = orm.toPlainDynamicObjectCollection(ds, start - 1, limit + 1);
                }
            }
            // Only the first limit - start + 1 rows are versioned, the same bound assembleData
            // uses, so rows beyond it are never shown; with start 1 and limit 10 that is 10 of up
            // to 11 rows.
            for (int i = 0; i < queryCollection.size() && (i < (limit - start + 1)); i++) {
                DynamicObject dynamicObject = queryCollection.get(i);
                dynamicObject = getNameVersionData(dynamicObject, dt);
                queryCollection.set(i, dynamicObject);
            }

            return assembleData(queryLookUpdataParameter.getShowFields(), start, limit, queryCollection, queryLookUpdataParameter.getFieldsIndexMap());
        }
        return new ArrayList<>();
    }

    /**
     * 将排序字段加入orderby子句
     *
     * @param orderBy   原orderby字句
     * @param dt        基础资料
     * @param sortOrder 排序字段
     * @return 处理后的orderby字句
     */
    private String addSortOrder(String orderBy, BasedataEntityType dt, String sortOrder) {
        // An empty sort order defaults to the number property.
        if (StringUtils.isEmpty(sortOrder)) {
            sortOrder = dt.getNumberProperty();
        } else {
            /**
             * 这里要校验一下sortOrder,避免sql注入风险
             */
            if (!StringUtils.equals(sortOrder, dt.getNumberProperty()) &&
                    !StringUtils.equals(sortOrder, dt.getNameProperty())) {
                log.info("未找模糊查询排序字段{}，", sortOrder);
                sortOrder = dt.getNumberProperty();
            }
        }
        // An entity without a number property leaves the order-by unchanged.
        if (StringUtils.isEmpty(sortOrder)) {
            return orderBy;
        }
        if (StringUtils.isNotEmpty(orderBy)) {
            String[] orderFields = orderBy.split(",");
            for (String field : orderFields) {
                // Items are compared after trimming but whole, so "number" already present is
                // skipped, while "number desc" does not match and number is appended again.
                if (StringUtils.equals(sortOrder, field.trim())) {
                    return orderBy;
                }
            }
            // For orderBy "createtime desc" and sortOrder "name" the result is "createtime
            // desc,name".
            orderBy = orderBy + "," + sortOrder;
        } else {
            orderBy = sortOrder;
        }
        return orderBy;
    }

    /**
     * @param showFields       显示字段,String格式
     * @param start            查询起始位置int,sql语句中查询limit*(page-1)+1,一次查询limit条数据
     * @param limit            每组记录数量/每页显示记录条数
     * @param queryCollection  查询结果集
     * @param fieldsIndexMap   列编号和id对应表
     * @return 组装后的数据
     */
    public static List<Object> assembleData(List<String> showFields, int start, int limit, DynamicObjectCollection queryCollection, Map<String, Integer> fieldsIndexMap) {
        // An empty distinct set turns off duplicate removal, so every row within the page bound is
        // returned.
        return assembleData(showFields, start, limit, queryCollection, fieldsIndexMap, new HashSet<>(0));
    }


    /**
     * 组装数据，并判断数据是否重复，使用上述没有distinctField的方法快一点
     */
    @NotNull
    public static List<Object> assembleDataDistinct(List<String> showFields, int start, int limit, DynamicObjectCollection queryCollection, Map<String, Integer> fieldsIndexMap, Set<String> distinctFields) {
        // Rows whose distinct-field values repeat are dropped, keeping the first occurrence.
        return assembleData(showFields, start, limit, queryCollection, fieldsIndexMap, distinctFields);
    }

    @NotNull
    private static List<Object> assembleData(List<String> showFields, int start, int limit, DynamicObjectCollection queryCollection, Map<String, Integer> fieldsIndexMap, Set<String> distinctFields) {
        List<Object> data = new ArrayList<>();
        // At least three slots are allocated so indexes 0, 1 and 2 from getFieldsIndexMap always
        // exist, even with fewer show fields.
        int keyFieldsCount = showFields.size() > 3 ? showFields.size() : 3;
        int size = queryCollection.size();
        Set<String> keySet = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            // Rows past limit - start + 1 are skipped, dropping the extra row fetched by
            // queryLookUpdata.
            if (i >= (limit - start + 1)) {
                continue;
            }
            DynamicObject dynamicObject = queryCollection.get(i);
            // Slots start as empty strings so unfilled columns never hold null.
            Object[] arr = new String[keyFieldsCount];
            for (int j = 0; j < keyFieldsCount; j++) {
                arr[j] = "";
            }
            setDataByColumns(showFields, dynamicObject, arr, fieldsIndexMap);
            StringBuilder sb = new StringBuilder();
            if (!distinctFields.isEmpty()) {
                // The distinct key joins the slot values of the distinct fields in slot order,
                // each followed by "_"; with distinct field number at slot 1, two rows with number
                // A01 both give "A01_" and only the first is kept.
                Collection<Integer> values = new ArrayList<>(distinctFields.size());
                for (String distinctField : distinctFields) {
                    values.add(fieldsIndexMap.get(distinctField));
                }
                for (int j = 0; j < keyFieldsCount; j++) {
                    if (values.contains(j)) {
                        sb.append(arr[j]);
                        sb.append("_");
                    }
                }
                if (keySet.add(sb.toString())) {
                    // The list wraps arr, one list per row with its values in slot order.
                    data.add(Arrays.asList(arr));
                }
            } else {
                data.add(Arrays.asList(arr));
            }
        }
        return data;
    }


    /**
     * 如果有历史版本，那么要取历史版本值
     *
     * @param baseData       基础资料数据
     * @param baseEntityType 基础资料类型
     * @return 历史版本数据，否则原数据
     */
    private DynamicObject getNameVersionData(DynamicObject baseData, BasedataEntityType baseEntityType) {
        if (queryLookUpdataParameter.getPara() != null) {
            Object versioncontrol = queryLookUpdataParameter.getPara().getCustomParam("versioncontrol");
            // A versioncontrol parameter in yyyy-MM-dd form makes the row show the name version
            // valid at that date.
            if (versioncontrol instanceof String) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                Date versioncontrolDate = null;
                try {
                    versioncontrolDate = sf.parse((String) versioncontrol);
                    return NameVersionService.getInstance().getNameVersionData(baseData, baseEntityType, versioncontrolDate);
                } catch (ParseException e) {
                    //do nothing，获取的不是历史版本。
                }
            }
        }
        return baseData;
    }


    /**
     * arr里要缝上属性，列，数据
     *
     * @param showFields      显示字段,String格式
     * @param dynamicObject   一条记录
     * @param arr             子list的值
     * @param fieldIndexIndex 列编号和id对应表
     */
    private static void setDataByColumns(List<String> showFields, DynamicObject dynamicObject, Object[] arr, Map<String, Integer> fieldIndexIndex) {
        int fieldIndex = 0;
        for (String showField : showFields) {
            // Null values become empty strings; other values are converted with String.valueOf.
            String value = dynamicObject.get(showField) == null ? "" : String.valueOf(dynamicObject.get(showField));
            // Mapped fields go to their fixed slot; for showFields [id, number, name, remark] the
            // array is [id, number, name, remark], remark placed by its list position 3.
            if (fieldIndexIndex.get(showField) != null) {
                arr[fieldIndexIndex.get(showField)] = value;
            } else {
                arr[fieldIndex] = value;
            }
            fieldIndex++;
        }
    }
}
