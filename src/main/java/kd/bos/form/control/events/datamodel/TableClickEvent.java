/*
 * Event for a table click that carries an optional item id, an optional table name and a parameter
 * map; the three constructors cover these cases and leave any id they don't take null.
 */
package kd.bos.form.control.events.datamodel;

import java.util.EventObject;
import java.util.Map;

public class TableClickEvent extends EventObject {
    private String itemId;
    private String tableName;
    private Map<String, Object> param;

    public TableClickEvent(Object source, Map<String, Object> param) {
        super(source);
        this.param = param;
    }

    public TableClickEvent(Object source, String itemId, Map<String, Object> param) {
        super(source);
        this.itemId = itemId;
        this.param = param;
    }

    public TableClickEvent(Object source, String itemId, String tableName, Map<String, Object> param) {
        super(source);
        this.itemId = itemId;
        this.tableName = tableName;
        this.param = param;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the map reference given to the constructor, so changes a listener makes to it are
     * visible to the code that built the event.
     */
    public Map<String, Object> getParam() {
        return param;
    }
}
