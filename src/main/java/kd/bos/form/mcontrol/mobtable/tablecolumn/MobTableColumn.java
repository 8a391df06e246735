/*
 * Base mobile table column that turns its properties into the map sent as a column definition.
 * createColumn copies the column metadata, then overlays the data index, header, editor, width,
 * visibility bits, alignment, colour, hyperlink flag and font size. The editor comes from
 * createEditor, which subclasses extend, unless setCustomEditor was called; after that the custom
 * map is used as it is. Visibility is a bitmask built from comma-separated status names through a
 * static lookup table.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MobTableColumn extends Control implements IMobTableColumn {
    private static final String VISIBLE_DEFAULT_VALUE = "init,new,edit,view,submit,audit";
    private static final String DEFAULT = "default";
    private static final String LOOKUP = "lookup";
    private static final String INIT = "init";
    /**
     * Maps each status name to one bit; all six together give 63, the value a null visible string
     * yields.
     */
    private static Map<String, Integer> mapVis;
    private String fieldKey;
    private LocaleString caption;
    private LocaleString width;
    private String visible;
    private String mobTableField;
    private String textAlign;
    private String foreColor;
    private int fontsize;
    private boolean hyperlink;
    private Map<String, Object> columnMeta;
    private Map<String, Object> customEditor;
    private boolean forceUseCustomEditor;

    static {
        mapVis = new HashMap(11);
        mapVis.put("new", 1);
        mapVis.put("edit", 2);
        mapVis.put("view", 4);
        mapVis.put("init", 8);
        mapVis.put("submit", 16);
        mapVis.put("audit", 32);
    }

    public MobTableColumn() {
        // Both maps start empty and insertion-ordered, and the copy made in createColumn keeps
        // that order.
        this.columnMeta = new LinkedHashMap();
        this.customEditor = new LinkedHashMap();
        this.forceUseCustomEditor = false;
    }

    @SimplePropertyAttribute
    public String getFieldKey() {
        return this.fieldKey;
    }

    public void setFieldKey(String key) {
        this.fieldKey = key;
    }

    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return this.caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @SimplePropertyAttribute
    public LocaleString getWidth() {
        return this.width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    @SimplePropertyAttribute
    public String getMobTableField() {
        return this.mobTableField;
    }

    public void setMobTableField(String mobTableField) {
        this.mobTableField = mobTableField;
    }

    @SimplePropertyAttribute
    public String getVisible() {
        return this.visible;
    }

    public void setVisible(String visible) {
        // A null argument stores the full default status list, so a column set to null stays
        // visible in all six statuses.
        this.visible = visible == null ? "init,new,edit,view,submit,audit" : visible;
    }

    @SimplePropertyAttribute
    public String getTextAlign() {
        return this.textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    @SimplePropertyAttribute
    public String getForeColor() {
        return this.foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @SimplePropertyAttribute
    public int getFontSize() {
        return this.fontsize;
    }

    public void setFontSize(int fontSize) {
        this.fontsize = fontSize;
    }

    @SimplePropertyAttribute(
            name = "Hyperlink"
    )
    public boolean isHyperlink() {
        return this.hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public Map<String, Object> getColumnMeta() {
        return this.columnMeta;
    }

    public void setColumnMeta(Map<String, Object> columnMeta) {
        // A null map is ignored, so columnMeta is never null and createColumn and createEditor can
        // read it without checks.
        if (columnMeta != null) {
            this.columnMeta = columnMeta;
        }

    }

    public Map<String, Object> getCustomEditor() {
        return this.customEditor;
    }

    public void setCustomEditor(Map<String, Object> customEditor) {
        // Setting any custom editor, even null, makes createColumn use this map as it is and leave
        // out the font size.
        this.customEditor = customEditor;
        this.forceUseCustomEditor = true;
    }

    public Map<String, Object> createColumn() {
        // This is a copy, so the keys written below do not change the stored metadata, and
        // metadata keys with the same name are overwritten.
        Map<String, Object> column = new LinkedHashMap(this.getColumnMeta());
        // Dotted keys are flattened, e.g. "entry.amount" becomes "entry_amount"; fieldKey must be
        // set before this call.
        column.put("dataIndex", this.getFieldKey().replace(".", "_"));
        column.put("header", this.getCaption());
        column.put("editor", this.forceUseCustomEditor ? this.getCustomEditor() : this.createEditor());
        column.put("w", this.getWidth());
        // Invisible columns get 0, which clears every status bit.
        if (this.isInvisible()) {
            column.put("vi", 0);
        } else {
            column.put("vi", this.getVisibleValue());
        }

        column.put("text-align", this.getTextAlign());
        column.put("fc", this.getForeColor());
        // The ln key is written only for hyperlink columns; otherwise any ln copied from the
        // metadata stays.
        if (this.isHyperlink()) {
            column.put("ln", this.isHyperlink());
        }

        if (!this.forceUseCustomEditor) {
            column.put("fs", this.getFontSize());
        }

        return column;
    }

    protected Map<String, Object> createEditor() {
        Map<String, Object> colMeta = this.getColumnMeta();
        // The metadata's editor map is reused when it is a Map, so keys that subclasses add change
        // that same map inside columnMeta; otherwise a new empty map is returned.
        return colMeta.get("editor") instanceof Map ? (Map) colMeta.get("editor") : new LinkedHashMap();
    }

    /**
     * A null visible string yields 63 and an empty one yields 0. Otherwise tokens are OR-ed:
     * "new,view" gives 1|4 = 5. Tokens are split on commas without trimming and count only when they
     * match the map keys exactly.
     */
    public int getVisibleValue() {
        String visible = this.getVisible();
        if (visible == null) {
            return 63;
        } else {
            // These are substring checks: a list naming default or lookup that does not already
            // contain init gets init appended, e.g. "view,lookup" becomes "view,lookup,init" and
            // yields 4|8 = 12, since lookup has no bit of its own.
            if (visible.contains("default") || visible.contains("lookup")) {
                visible = StringUtils.isNotBlank(visible) && !visible.contains("init") ? String.format("%s,%s", visible, "init") : visible;
            }

            if (StringUtils.isEmpty(visible)) {
                return 0;
            } else {
                String[] vs = visible.split(",");
                int ret = 0;

                for (int i = 0; i < vs.length; ++i) {
                    String v = vs[i];
                    ret |= mapVis.getOrDefault(v, 0);
                }

                return ret;
            }
        }
    }
}
