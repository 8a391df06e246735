/*
 * Holds one mobile-table row as an ordered list of cells. PlaceHolder cells are filled later by
 * key or index, and any other cell is a fixed value. getRow resolves the placeholders, while the
 * row index and cprop map are carried alongside.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MobTableRowData {
    private int rowIndex;
    private List<Object> rawRow = new ArrayList<Object>();
    private Map<String,Object> cpropMap = new HashMap<>();
    public MobTableRowData() {
    }

    /**
     * Sets every placeholder whose key matches, so duplicate keys all receive the value. A missing
     * key leaves the row unchanged.
     */
    public void setValue(String key, Object value) {
        for (Object obj : getRawRowList()) {
            if (obj instanceof PlaceHolder && StringUtils.equals(key, ((PlaceHolder) obj).getKey())) {
                ((PlaceHolder) obj).setValue(value);
            }
        }
    }

    /**
     * Copies only placeholder cells whose key is in the given set, so an empty set yields an empty
     * map.
     */
    public Map<String, Object> getRowDataMap(Set<String> mobTableColKeys) {
        Map<String, Object> dataMap = new HashMap();
        for (Object obj : getRawRowList()) {
            if (obj instanceof PlaceHolder) {
                PlaceHolder objPH = (PlaceHolder) obj;
                if (mobTableColKeys.contains(objPH.getKey())) {
                    dataMap.put(objPH.getKey(), objPH.getValue());
                }
            }
        }
        return dataMap;
    }

    /**
     * Matches the placeholder's own index field, not the cell's position in the list.
     */
    public void setValue(int index, Object value) {
        for (Object obj : getRawRowList()) {
            if (obj instanceof PlaceHolder && index == ((PlaceHolder) obj).getIndex()) {
                ((PlaceHolder) obj).setValue(value);
            }
        }
    }

    public void add(Object value) {
        this.rawRow.add(value);
    }

    private List<Object> getRawRowList() {
        return this.rawRow;
    }

    /**
     * Returns a new list with each placeholder replaced by its current value and fixed cells
     * copied as they are.
     */
    public List<Object> getRow() {
        List<Object> newRow = new ArrayList<Object>();
        for (Object obj : getRawRowList()) {
            if (obj instanceof PlaceHolder)
                newRow.add(((PlaceHolder) obj).getValue());
                    else
                newRow.add(obj);
        }
        return newRow;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    /**
     * A cell to be filled later, found by its key or its index.
     */
    static class PlaceHolder {
        private int index;

        private String key;

        private Object value;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    public Map<String, Object> getCpropMap() {
        return cpropMap;
    }

    /**
     * Replaces the map reference rather than merging into the current map.
     */
    public void setCpropMap(Map<String, Object> cpropMap) {
        this.cpropMap = cpropMap;
    }
}
