/*
 * Holds the inputs for a lookup data query: the base-data entity type, search and display field
 * ids, a full-text key, a paging window, and a map from each requested field name to its column
 * index in the result. The constructor fixes these. sortOrder, the list show parameter and the
 * deprecated defaultSort flag are set afterwards through setters.
 */
package kd.bos.filter.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.list.ListShowParameter;
import kd.sdk.annotation.SdkPublic;

/**
 * lookupdata的查询参数
 *
 */
@SdkPublic
public class QueryLookUpdataParameter{
	private BasedataEntityType dt;			//基础资料dt
	private List<String> searchFields;		//呈现搜索字段id
	private List<String> showFields;		//展示字段id
	private String fullSearchKey;			//查询关键字
	private int start;
	private int limit;
	private boolean defaultSort;
	private String sortOrder;				//排序
	/**
	 * The empty default map is always replaced by the constructor argument, so this field is null
	 * when null is passed.
	 */
	private Map<String,Integer> fieldsIndexMap = new HashMap<String,Integer>();
	private ListShowParameter para;			//传递参数
	
	
	/**
	 * 
	 * @param dt				实体dt
	 * @param searchFields		搜索字段列表
	 * @param showFields		要呈现的字段列表
	 * @param fullSearchKey		全文本检索关键字
	 * @param start				开始记录索引
	 * @param limit				需要返回的结果集条数
	 * @param fieldsIndexMap 	记录各个请求字段name在查询出的结果集索引对应map,例如key:id  value:1      代表得到的结果集中第二列为id。
	 */
	public QueryLookUpdataParameter(BasedataEntityType dt, List<String> searchFields, List<String> showFields,
			String fullSearchKey, int start, int limit,Map<String,Integer> fieldsIndexMap) {
		super();
		this.dt = dt;
		this.searchFields = searchFields;
		this.showFields = showFields;
		this.fullSearchKey = fullSearchKey;
		// start and limit are stored as given, with no range check.
		this.start = start;
		this.limit = limit;
		this.fieldsIndexMap = fieldsIndexMap;
	}
	
	/**
	 * The flag is only stored here and read back by isDefaultSort; nothing else in this class uses
	 * it.
	 */
	@Deprecated
	public void setDefaultSort(boolean defaultSort) {
		this.defaultSort = defaultSort;
	}


	public ListShowParameter getPara() {
		return para;
	}

	public void setPara(ListShowParameter para) {
		this.para = para;
	}

	public Map<String, Integer> getFieldsIndexMap() {
		return fieldsIndexMap;
	}

	public BasedataEntityType getDt() {
		return dt;
	}

	public List<String> getSearchFields() {
		return searchFields;
	}

	public List<String> getShowFields() {
		return showFields;
	}

	public String getFullSearchKey() {
		return fullSearchKey;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}

	@Deprecated
	public boolean isDefaultSort() {
		return defaultSort;
	}

	public String getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(String sortOrder) {
		 this.sortOrder = sortOrder;
	}		
}
