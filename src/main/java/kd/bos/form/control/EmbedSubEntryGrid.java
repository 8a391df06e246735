/*
 * A grid for sub-entry rows that ties what the client sees to the parent entry's current row. On
 * postback, a "pr" value moves the parent entry's current row. When page data is bound, each
 * parent row is made current in turn so getEntryData yields that row's sub-entry data. The
 * collected list goes to EmbedSubEntryViewProxy as the "subdata" property. Row selection is sent
 * to the client with a selected-count update, and the parent's current row index is exposed for
 * the proxy to read.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.BindingContext;

public class EmbedSubEntryGrid extends SubEntryGrid {
    @Override
    public void postBack(Object value) {
        // The base class handles the postback first. The loop then acts only on the "pr" entry,
        // whose value must be an Integer for the cast to succeed.
        super.postBack(value);
        Map<String,Object> state = (Map<String, Object>) value;
        for (Map.Entry<String,Object> entry:state.entrySet()){
            if("pr".equals(entry.getKey())){
                IDataEntityProperty property = getModel().getProperty(getEntryKey());
                if (property instanceof SubEntryProp) {
                    // Setting the parent entry's current row is the same step bindPageData takes
                    // before calling getEntryData, so later reads of this sub-entry follow that
                    // parent row.
                    getModel().setEntryCurrentRowIndex(property.getParent().getName(), (Integer)entry.getValue());
                }
            }
        }

    }

    @Override
    protected void bindPageData(BindingContext bctx) {
        List<Map<String, Object>> subdata = new ArrayList<>(10);// 子页面需要绑定的数据
        int rowCount = 0;
        IDataEntityProperty property = getModel().getProperty(getEntryKey());
        // Sub-rows are collected only for a top-level binding (no context, or parent row index
        // -1). Nested bindings, or a property that is not a SubEntryProp, send an empty list.
        if (property instanceof SubEntryProp && (bctx == null || bctx.getParentRowIndex() == -1)) {
            // The count is taken over the parent entry's filtered rows. For example, three visible
            // parent rows give i = 2, 1, 0 and a three-element list.
            rowCount = getModel().getFilterEntryRowCount(property.getParent().getName());
            // Walks parent rows from last to first, inserting at the front so subdata[i] holds
            // parent row i.
            // With any rows, the parent's current row is left at 0 afterwards.
            for (int i = rowCount - 1; i >= 0; i--) {
                getModel().setEntryCurrentRowIndex(property.getParent().getName(),i);// 设置当前行
                EntryData entryData = getEntryData();// entry和其子控件的数据
                Map<String,Object> m = new HashMap<>();
                m.put("data", entryData.getData());
                m.put("fmtinfo", entryData.getFmtInfo());
                subdata.add(0, m);
            }
        }
        // The list is sent even when empty, and it replaces any earlier "subdata" stored under
        // this control key.
        final EmbedSubEntryViewProxy embedEntryViewProxy = (EmbedSubEntryViewProxy) clientViewProxy.getControlViewProxy(getClass());
        embedEntryViewProxy.setEntryProperty(getKey(), "subdata", subdata);
    }

    @Override
    protected void selectRows(int[] rowIndex, int focusRowIndex, boolean forceRefocus) {
        if(isStopSelectRow())
            return;
        IDataEntityProperty prop = getModel().getProperty(getEntryKey());
        // Selection reaches the client only when the sub-entry's parent is an entry type;
        // otherwise the call does nothing.
        if (prop.getParent() instanceof EntryType)
        {
            int oldfocusRow = getEntryState().getFocusRow();
            clientViewProxy.selectRows(this.getEntryKey(), rowIndex, focusRowIndex);
            Map<String,Object> selectedDataInfo = new HashMap<>();
            selectedDataInfo.put("selectedRowsCount", getSelectedRowsCount(rowIndex.length));
            clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", selectedDataInfo);
            // The focus row is captured before the client call. Focus-change handling runs only if
            // that row differs from the new one, or if forceRefocus asks for it.
            if (forceRefocus || oldfocusRow != focusRowIndex) {
                super.focusedRowChanged(focusRowIndex, oldfocusRow);
            }
        }
    }
    /**
     * Returns the parent entry's current row index, or null when the sub-entry's parent is not an
     * entry type. EmbedSubEntryViewProxy.getCurrentEntryPr reads this value.
     */
    public Integer getCurrentEntryPr() {
        IDataEntityProperty prop = getModel().getProperty(getEntryKey());
        if (prop.getParent() instanceof EntryType) {
            String parentName = prop.getParent().getName();
            return getModel().getEntryCurrentRowIndex(parentName);
        }
        return null;
    }

    /**
     * Uses the same proxy lookup as bindPageData, keyed by this control's class.
     */
    public EmbedSubEntryViewProxy getControlViewProxy(){
        return (EmbedSubEntryViewProxy)clientViewProxy.getControlViewProxy(this.getClass());
    }
}
