/*
 * Builds a metadata map that describes an entry operation of a given type bound to an entry id,
 * with localized names for the newentry and deleteentry types.
 */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;

public class CreateOperationUtils {

    private static Map<String, String> mapName = new HashMap(16);

    static {
        mapName.put("newentry", ResManager.loadKDString("新增分录", "CreateOperationUtils_0", "bos-form-metadata", new Object[0]));
        mapName.put("deleteentry", ResManager.loadKDString("删除分录", "CreateOperationUtils_1", "bos-form-metadata", new Object[0]));
    }

    public static Map<String, Object> createOperationByTypeAndId(String opType, String entryId) {
        // A blank type or entry id yields an empty map instead of an error.
        if (!StringUtils.isBlank(opType) && !StringUtils.isBlank(entryId)) {
            Map<String, Object> op = new HashMap(6);
            op.put("_Type_", "Operation");
            op.put("OperationType", opType);
            String id = Uuid16.create().toString();
            op.put("Id", id);
            // A new id on each call makes keys unique, e.g. type newentry gives "newentry_"
            // followed by the generated id.
            op.put("Key", opType + "_" + id);
            // Other operation types get no Name entry.
            if (mapName.containsKey(opType)) {
                op.put("Name", mapName.get(opType));
            }
            Map<String, String> value = new HashMap(2);
            value.put("_Type_", "EntryOpParameter");
            value.put("EntryId", entryId);
            op.put("Parameter", value);
            return op;
        } else {
            return new HashMap(16);
        }
    }

}
