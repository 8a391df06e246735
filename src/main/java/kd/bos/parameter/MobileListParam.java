/*
 * Holds the list settings used when a bill or base-data page opens a popup list. These are the
 * list show parameter, the display fields, the icon field, the row count, and switches for search,
 * modal display and frequent items. Each getter carries a property attribute so the framework's
 * serialization can read and write the value. The list show parameter is marked complex and the
 * rest are marked simple.
 */
package kd.bos.parameter;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.list.ListShowParameter;

/**
 * 单据或基础资料页面弹窗的时候的列表参数
 */
public class MobileListParam {

    /**
     * 列表插件参数
     */
    private ListShowParameter listShowParameter;

    /**
     * 一级显示字段
     */
    private String primaryField;

    /**
     * 二级显示字段
     */
    private String secondField;

    /**
     * 图标字段
     */
    private String iconField;

    /**
     * 是否显示搜索框
     */
    private boolean showSearch;

    /**
     * 显示行数
     */
    private int pageRow;

    /**
     * 弹窗页面的showType是否为modal
     */
    private boolean showModal;

    /**
     * 是否显示常用项
     */
    private boolean showFrequent;

    @ComplexPropertyAttribute
    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public void setListShowParameter(ListShowParameter listShowParameter) {
        this.listShowParameter = listShowParameter;
    }

    @SimplePropertyAttribute
    public String getPrimaryField() {
        return primaryField;
    }

    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }

    @SimplePropertyAttribute
    public String getSecondField() {
        return secondField;
    }

    public void setSecondField(String secondField) {
        this.secondField = secondField;
    }

    @SimplePropertyAttribute
    public String getIconField() {
        return iconField;
    }

    public void setIconField(String iconField) {
        this.iconField = iconField;
    }

    @SimplePropertyAttribute
    public boolean isShowModal() {
        return showModal;
    }

    public void setShowModal(boolean showModal) {
        this.showModal = showModal;
    }

    @SimplePropertyAttribute
    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    @SimplePropertyAttribute
    public boolean isShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    @SimplePropertyAttribute
    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }
}
