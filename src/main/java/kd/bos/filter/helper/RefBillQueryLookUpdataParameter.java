/*
 * Carries the inputs of one lookup query to RefBillDataSearchHelper. The constructor fixes the
 * bill type, field lists, paging values and index map. The list show parameter, display name and
 * default-sort flag come later through setters and must be set before queryLookUpdata runs, since
 * a null para yields an empty result.
 */
package kd.bos.filter.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BillEntityType;
import kd.bos.list.ListShowParameter;

public class RefBillQueryLookUpdataParameter {
    private BillEntityType dt;
    private List<String> searchFields;
    private List<String> showFields;
    private String fullSearchKey;
    /**
     * Passed to the helper reduced by one as the row offset, and used in its limit - start + 1 row
     * cap.
     */
    private int start;
    private int limit;
    private boolean defaultSort;
    /**
     * The empty map is replaced by whatever the constructor receives, including null.
     */
    private Map<String, Integer> fieldsIndexMap = new HashMap<>();
    private ListShowParameter para;
    private String displayName;

    public RefBillQueryLookUpdataParameter(BillEntityType dt, List<String> searchFields, List<String> showFields, String fullSearchKey, int start, int limit, Map<String, Integer> fieldsIndexMap) {
        this.dt = dt;
        this.searchFields = searchFields;
        this.showFields = showFields;
        this.fullSearchKey = fullSearchKey;
        this.start = start;
        this.limit = limit;
        this.fieldsIndexMap = fieldsIndexMap;
    }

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

    public BillEntityType getDt() {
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

    public boolean isDefaultSort() {
        return defaultSort;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
