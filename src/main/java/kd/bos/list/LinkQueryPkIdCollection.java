/*
 * Collects the records to open in a linked query, each being a single primary key or a range of
 * long ids, and turns them into one query filter. The collection goes to and from a string through
 * JSON. toQFilter puts all single keys into one "id in" filter, turns each range into id >= start
 * and id <= end, and joins everything with OR.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {

    private static final long serialVersionUID = 7385951262932653406L;

    public void addLinkQueryPkId(Object pkId) {
        add(new LinkQueryPkId(pkId));
    }

    public void addLinkQueryLongPkRange(Long startLongPkId, Long endLongPkId) {
        add(new LinkQueryPkId(startLongPkId, endLongPkId));
    }

    public String serialize() {
        return SerializationUtils.toJsonString(this);
    }

    /**
     * Reads the JSON string made by serialize back into a collection.
     */
    public static LinkQueryPkIdCollection deSerialize(String base64String) {
        return SerializationUtils.fromJsonString(base64String, LinkQueryPkIdCollection.class);
    }

    public QFilter toQFilter() {
        List<Object> pkIdList = new ArrayList<Object>();
        QFilter rangeQFilter = null;
        for (LinkQueryPkId linkQueryPkId : this) {
            // An entry with a pkId is treated as a single key. A range is used only when both ends
            // are non-null and both are flagged as long, and any other entry adds nothing.
            if (linkQueryPkId.getPkId() != null) {
                pkIdList.add(linkQueryPkId.getPkId());
            } else if (linkQueryPkId.getStartLongPkId() != null
                    && linkQueryPkId.getEndLongPkId() != null
                    && linkQueryPkId.isStartPkLongType()
                    && linkQueryPkId.isEndPkLongType()) {
                if (rangeQFilter == null) {
                    rangeQFilter =
                            new QFilter("id", ">=", linkQueryPkId.getStartLongPkId()).and(
                                    new QFilter("id", "<=", linkQueryPkId.getEndLongPkId()));
                } else {
                    QFilter qFilter =
                            new QFilter("id", ">=", linkQueryPkId.getStartLongPkId()).and(
                                    new QFilter("id", "<=", linkQueryPkId.getEndLongPkId()));
                    rangeQFilter = rangeQFilter.or(qFilter);
                }

            }
        }
        QFilter qFilter = null;
        if (!pkIdList.isEmpty()) {
            qFilter = new QFilter("id", "in", pkIdList);
        }
        if (rangeQFilter != null) {
            // Example: keys 1 and 2 plus the range 10 to 20 give id in (1, 2) OR (id >= 10 AND id
            // <= 20).
            qFilter = qFilter == null ? rangeQFilter : qFilter.or(rangeQFilter);
        }

        // Returns null when no entry gave a key or a usable range, so callers must handle a null
        // filter.
        return qFilter;
    }
}
