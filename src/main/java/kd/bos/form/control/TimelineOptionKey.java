/*
 * A serializable pair of a localized title and an option key; toMap turns it into a map for the
 * client with non-null string values.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimelineOptionKey {

    /**
     * Sized for the two entries toMap writes.
     */
    private static final int INITIAL_CAPACITY = 4;

    private LocaleString title;

    private String optionKey;

    public TimelineOptionKey() {

    }

    public TimelineOptionKey(LocaleString title, String optionKey) {
        this.title = title;
        this.optionKey = optionKey;
    }

    @SimplePropertyAttribute
    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    @SimplePropertyAttribute
    public String getOptionKey() {
        return optionKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(INITIAL_CAPACITY);
        // Null fields become empty strings, and the title is flattened through toString; for
        // example, a null title with optionKey "k" gives {title="", optionKey="k"}.
        map.put("title", this.title == null ? "" : this.title.toString());
        map.put("optionKey", this.optionKey == null ? "" : this.optionKey);
        return map;
    }
}
