/*
 * Carries tree filters as QFilter objects and keeps a serializable copy as DTO strings. getFilters
 * rebuilds the DTO list from the QFilters on each call. After deserialization, beginInit clears
 * the QFilters and endInit parses each DTO string back into a QFilter.
 */
package kd.bos.tree;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.entity.filter.QFilterDto;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeFilterParameter implements ISupportInitialize, Serializable {

    private static final long serialVersionUID = 2498854171681807202L;

    private List<QFilterDto> filters = new ArrayList<>();
    
    private List<QFilter> qFilters = new ArrayList<>();

    public TreeFilterParameter() {}

    /**
     * A null filter gives an empty list rather than a list holding null.
     */
    public TreeFilterParameter(QFilter qFilter) {
        if (qFilter != null) {
            this.qFilters.add(qFilter);
        }
    }

    @Deprecated
    @CollectionPropertyAttribute(collectionItemPropertyType = QFilterDto.class)
    public List<QFilterDto> getFilters() {
        // Rebuilds the DTO list first, so a serializer reading it sees the current QFilters.
        beginSerializedString();
        return filters;
    }

    @Deprecated
    public void setFilters(List<QFilterDto> filters) {
        this.filters = filters;
    }
    
    @JsonIgnore
    @KSMethod
    public void setQFilters(List<QFilter> qFilters) {
        // Replaces the whole list and drops null entries, so passing null leaves the list empty.
        this.qFilters.clear();
        if (qFilters != null) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null) {
                    this.qFilters.add(qFilter);
                }
            }
        }
    }
    
    @JsonIgnore
    public List<QFilter> getQFilters() {
        return this.qFilters;
    }
    
    @Override
    public void beginInit() {
        qFilters.clear();
    }

    @Override
    public void endInit() {
        for (QFilterDto qFilterDto : this.filters) {
            // Each DTO string is parsed in order, and filters added before beginInit are gone
            // because beginInit cleared the list.
            qFilters.add(QFilter.fromSerializedString(qFilterDto.getFilter()));
        }
    }

    @Override
    public boolean isInitialized() {
        return false;
    }
    
    private void beginSerializedString() {
        filters.clear();
        for (QFilter  qFilter : this.qFilters) {
            filters.add(new QFilterDto(qFilter.toSerializedString()));
        }
    }
}
