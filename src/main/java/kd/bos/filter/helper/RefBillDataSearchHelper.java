/*
 * Serves the lookup list of a combo field that refers to a bill. Static helpers build the
 * fuzzy-search setting and the search filter for the referenced bill type. queryLookUpdata reads
 * the query parameter, checks that every shown field has a physical column, and fetches one row
 * more than the page size, either through the full-text adapter or through the ORM. assembleData
 * then drops rows whose ID was already seen and trims the extra row. It lays each row out as a
 * string array in which getFieldsIndexMap fixes the primary key at index 0 and the bill number at
 * index 1.
 */
package kd.bos.filter.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.fulltext.ESAdapter;
import kd.bos.param.ParameterReader;

/**
* 下拉框参照单据、单据字段设置的时候，选择的主键id在数据库中是可以重复的。
* 查询时需要按id进行过滤。
*/
public final class RefBillDataSearchHelper {
    public static final String BOS_FORM_METADATA = "bos-form-metadata";
	/**
	 * Holds the paging, field and filter inputs that queryLookUpdata reads; it is assigned only in
	 * the constructor.
	 */
	private RefBillQueryLookUpdataParameter queryLookUpdataParameter;

	public RefBillDataSearchHelper(RefBillQueryLookUpdataParameter queryLookUpdataParameter) {
		this.queryLookUpdataParameter = queryLookUpdataParameter;
	}

	/**
	 * 是否启用全文检索
	 */
	private boolean isQuickSearch() {
		// Full-text search counts as enabled only when the system property is exactly "true"; a
		// missing property disables it.
		String qsEnable = System.getProperty("quicksearch.enable");
		return "true".equals(qsEnable);
	}

	/**
	 * 全文检索存储库类型是否为Elasticsearch
	 */
	private boolean isEsStorage() {
		// A missing storage property counts as Elasticsearch, so only an explicit other value
		// turns this check off.
		String qsStorage = System.getProperty("quicksearch.storage", "elasticsearch");
		return "elasticsearch".equals(qsStorage);
	}

	/**
	 * 获取资料查询的过滤条件
	 */
	public static QFilter getSearchFilter(String searchKey, List<String> searchFields, String entityName) {
		// Returns null when the key is blank or no search fields are given, so callers must handle
		// a missing filter.
		QFilter searchQFilter = null;
		if( StringUtils.isNotBlank(searchKey) && !searchFields.isEmpty() ) {
			// 查询类型1:基于全文检索（默认） 2:基于起始字段
			Map<String, Object> pubSysParam =  ParameterReader.loadBillParameterObjectFromCache(entityName);
			// Type "1" is the default when no cached bill parameter exists; if the cached map
			// lacks "searchtype" the value becomes null and, like "1", adds no wildcard.
			String searchtype = "1";
			if(pubSysParam != null){
				searchtype = (String)pubSysParam.get("searchtype");
			}
			// 普通查询的条件后加%模糊查询
			String finalSearchKey = searchKey;
			// Type "2" turns the key into a prefix match, e.g. "abc" becomes "abc%" before it is
			// passed to ftlike.
			if("2".equals(searchtype)){
				finalSearchKey = searchKey + "%";
			}
			searchQFilter = QFilter.ftlike(finalSearchKey, searchFields.toArray(new String[]{}));
		}
		return searchQFilter;
	}

	public static Map<String, Integer> getFieldsIndexMap(BillEntityType basedataEntityType,List<String> showFields){
		// Only the primary key and the bill number get fixed slots; every other show field is
		// placed later by its position in the list.
		Map<String, Integer> fieldsIndexMap = new HashMap<String, Integer>();
		for(String showField :showFields){
			if (showField.equals(basedataEntityType.getPrimaryKey().getName())) {
				//将id属性的位置指定为0，单据编号位置指定为1，因为id直接赋给id绑定项，单据编号赋值给文本绑定项，方便选择完毕后字段赋值
				fieldsIndexMap.put(showField, 0);
			} else if (showField.equals(basedataEntityType.getBillNo())){
				fieldsIndexMap.put(showField, 1);
			}
		}
		return fieldsIndexMap;
	}


	public static FuzzySearch loadLookUpSetting(BillEntityType refBDType) {
		FuzzySearch setting = null;
		BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
		// A bill-specific fuzzy-search setting wins; otherwise a default one is built from the
		// bill's metadata.
		if(billParam.getFuzzySearch() != null){
			setting = billParam.getFuzzySearch();
		} else {
			setting = buildDefLookUpSetting(refBDType);
		}
		// The primary key is added in both cases, under the caption "ID".
		ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0F, -1, 0, false);
		return setting;
	}

	public static void setComboFieldCaption(BillEntityType refBDType, FuzzySearch setting) {
		if( refBDType == null || setting == null ){
			return;
		}
		for(ShowColumn column:setting.getComboListFields()) {
			DynamicProperty prop = refBDType.getProperty(column.getId());
			String fieldId = column.getId();
			// The "id" column and columns with no matching property keep their current caption.
			if("id".equals(fieldId) || prop == null){
				continue;
			}
			column.setCaption(prop.getDisplayName().toString());
		}
	}

	private static FuzzySearch buildDefLookUpSetting(BillEntityType refBDType) {
		FuzzySearch setting = new FuzzySearch();

		String number = refBDType.getBillNo();
		if (StringUtils.isNotBlank(number)) {
			// The bill number is added first, when the bill type defines one.
			ParameterHelper.addItem(setting, number, refBDType.findProperty(number).getDisplayName().toString(), 200F, true);
		}

		DataEntityPropertyCollection properties = refBDType.getProperties();
		// Walks the properties in order and adds only the first field property that has a display
		// name and is neither the id nor the bill number; the break stops there, so the default
		// setting holds at most two items.
		for (IDataEntityProperty property : properties) {
			if (!(property instanceof FieldProp) || property.getDisplayName() == null
					|| "id".equalsIgnoreCase(property.getName())
					|| property.getName().equalsIgnoreCase(number)) {
				continue;
			}
			ParameterHelper.addItem(setting, property.getName(), property.getDisplayName().toString(), 156F, -1, setting.getSearchFields().size(), false);
			break;
		}
		return setting;
	}
	/**
	 * 查询单据数据
	 */
	public List<Object> queryLookUpdata() {
		LogFactory.getLog(BasedataEdit.class);
		ListShowParameter para = queryLookUpdataParameter.getPara();
		// Without a list show parameter there are no filters to apply, so an empty result is
		// returned.
		if (para == null) {
			return new ArrayList<>();
		}

		BillEntityType dt = queryLookUpdataParameter.getDt();
		List<QFilter> filters = para.getListFilterParameter().getQFilters();
		// An empty search-field list also yields an empty result without any query.
		if (!queryLookUpdataParameter.getSearchFields().isEmpty()) {
			List<String> showFields = queryLookUpdataParameter.getShowFields();
			for(String showField : showFields){
				// Throws before any query when a shown field exists on the bill type but has no
				// physical column alias.
				checkRefBillIsExistTableFields(dt, queryLookUpdataParameter.getDisplayName(), showField);
			}
			String fields = showFields.stream().collect(Collectors.joining(","));
			String orderBy = para.getListFilterParameter().getOrderBy();
			// With default sort on, the bill number becomes the last sort key, e.g. "createtime
			// desc" becomes "createtime desc,billno"; a bill type without a bill number leaves the
			// order unchanged.
			if(queryLookUpdataParameter.isDefaultSort()){
				if(StringUtils.isNotEmpty(orderBy) && StringUtils.isNotEmpty(dt.getBillNo())){
					orderBy = orderBy + "," + String.format("%s", dt.getBillNo());
				}
				else if(StringUtils.isEmpty(orderBy) && StringUtils.isNotEmpty(dt.getBillNo())) {
					orderBy = String.format("%s", dt.getBillNo());
				}
			}
			DynamicObjectCollection queryCollection;
			final int start = queryLookUpdataParameter.getStart();
			final int limit = queryLookUpdataParameter.getLimit();
			// 从全文检索查询
			if(isQuickSearch() && isEsStorage()){
				// The full-text path is taken only when both system properties allow it; otherwise
				// the ORM branch runs.
				try (ESAdapter esAdapter = ESAdapter.create()){
					// limit + 1 rows are requested so that one row beyond the page is read;
					// assembleData discards it.
					try (DataSet ds = esAdapter.queryDataSet(this.getClass().getName(), dt.getName(), fields, filters.toArray(new QFilter[] {}), orderBy, limit + 1)) {
						queryCollection = esAdapter.toPlainDynamicObjectCollection(ds, start - 1, limit + 1);
					}
				} catch (IOException e) {
					LogFactory.getLog(RefBillDataSearchHelper.class).error("full-text query failed", e);
					// A failure of the adapter is logged and answered with an empty list instead
					// of an exception.
					return new ArrayList<>();
				}
			} else {
				ORM orm = ORM.create();
				try (DataSet ds = orm.queryDataSet(this.getClass().getName(), dt.getName(), fields, filters.toArray(new QFilter[] {}), orderBy, limit + 1)) {
					queryCollection = orm.toPlainDynamicObjectCollection(ds, start - 1, limit + 1);
				}
			}
			return assembleData(queryLookUpdataParameter.getShowFields(), start, limit, queryCollection, queryLookUpdataParameter.getFieldsIndexMap());
		}
		return new ArrayList<>();
	}

	/**
	 * Returns one list per kept row, each with at least three columns padded with empty strings.
	 */
	public static List<Object> assembleData(List<String> showFields, int start, int limit, DynamicObjectCollection queryCollection, Map<String, Integer> fieldsIndexMap) {
		List<Object> data = new ArrayList<>();
        // At least three slots are kept so that indexes 0 and 1 from the index map always fit,
        // even with fewer show fields.
        int keyFieldsCount = showFields.size() > 3 ? showFields.size() : 3;
        Set<Object> set = new HashSet<>(queryCollection.size());
		// The index i counts every row read, including skipped duplicates, and only rows with i <
		// limit - start + 1 are emitted. Example: start 1 and limit 10 emit rows 0 to 9 and drop
		// the eleventh row read via limit + 1.
		for (int i = 0; i < queryCollection.size(); i++) {
			DynamicObject dynamicObject = queryCollection.get(i);
			Object id = dynamicObject.get("ID");
			// Rows with a repeated ID are skipped; rows with a null ID are never treated as
			// duplicates.
			if (id != null) {
				if (set.contains(id)) {
					continue;
				}
				set.add(id);
			}
			/*
			 * queryCollection会多返回要给最后一条数据内容（start+limit），但是这条没必要返回，所以用 limit - start + 1 排除掉这一条
			 */
			if (i < (limit - start + 1)) {
				Object[] arr = new String[keyFieldsCount];
				for(int j = 0; j < keyFieldsCount; j++){
					arr[j] = "";
				}
				setDataByColumns(showFields, dynamicObject, arr, fieldsIndexMap);
				data.add(Arrays.asList(arr));
			}
		}
		return data;
	}

	private static void setDataByColumns(List<String> showFields, DynamicObject dynamicObject, Object[] arr, Map<String, Integer> fieldsIndexMap) {
		int fieldIndex = 0;
		for(String showField : showFields){
			// Null values become empty strings, others their String.valueOf text.
			String value = dynamicObject.get(showField) == null ? "" : String.valueOf(dynamicObject.get(showField));
			// A mapped field goes to its fixed slot; any other field goes to the slot equal to its
			// position in showFields, so a later write to the same slot replaces the earlier
			// value.
			if(fieldsIndexMap.get(showField) != null){
				arr[fieldsIndexMap.get(showField)] = value;
			} else {
				arr[fieldIndex] = value;
			}
			fieldIndex++;
		}
	}

	public static void checkRefBillIsExistTableFields(BillEntityType dt, String refBillDisplayName, String field) {
		DynamicProperty property = dt.getProperty(field);
		// A field unknown to the bill type passes; only a known property with an empty alias fails
		// the check.
		if(property != null && StringUtils.isEmpty(property.getAlias())){
			// 参照单据【%1$s】的字段【%2$s】没有设置物理字段，请检查相关配置。
			throw new KDBizException(BosErrorCode.bOS,
					String.format(ResManager.loadKDString("【%1$s】的字段【%2$s】没有设置物理字段，请检查相关配置。",
							"RefBillDataSearchHelper_0", BOS_FORM_METADATA), refBillDisplayName, field) );
		}
	}

}
