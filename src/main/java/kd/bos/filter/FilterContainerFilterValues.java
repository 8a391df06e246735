/*
 * Holds two groups of filter values from a filter container, the fast filter values and the other
 * filter values, plus an entry entity name. It converts them to and from a JSON string with a
 * DcJsonSerializer registered for this class and the three filter key-value types.
 * createMapFilterValues flattens both groups into a map keyed by each group's filter key.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.sdk.annotation.SdkPublic;

/**
 * 智能过滤条件容器的过滤值的序列化对象。
 *
 */
@SdkPublic
public class FilterContainerFilterValues
{
    /**
     * Package-private fields; the getters carry the property attributes the serializer uses, with
     * the two groups marked as complex properties.
     */
    FilterKeyValueCollections fastFilterValues;
    FilterKeyValueCollections otherFilterValues;
    String entryEntity;

    @ComplexPropertyAttribute
    public FilterKeyValueCollections getFastFilterValues()
    {
        return fastFilterValues;
    }

    public void setFastFilterValues(FilterKeyValueCollections fastFilterValues)
    {
        this.fastFilterValues = fastFilterValues;
    }

    @ComplexPropertyAttribute
    public FilterKeyValueCollections getOtherFilterValues()
    {
        return otherFilterValues;
    }

    public void setOtherFilterValues(FilterKeyValueCollections otherFilterValues)
    {
        this.otherFilterValues = otherFilterValues;
    }
    
    @SimplePropertyAttribute
    public String getEntryEntity()
    {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity)
    {
        this.entryEntity = entryEntity;
    }

    /**
     * Leaves entryEntity null.
     */
    public FilterContainerFilterValues(FilterKeyValueCollections fastFilterValues,
            FilterKeyValueCollections otherFilterValues)
    {
        this.fastFilterValues = fastFilterValues;
        this.otherFilterValues = otherFilterValues;
    }

    public FilterContainerFilterValues(List<Map<String, List<Object>>> fastFilter, String filterKey, List<Map<String, List<Object>>> filter, String entryEntity){
        // The fast group is always keyed "fastfilter", while the other group takes the caller's
        // filterKey.
        this.fastFilterValues = new FilterKeyValueCollections("fastfilter", fastFilter);
        this.otherFilterValues = new FilterKeyValueCollections(filterKey, filter);
        this.entryEntity = entryEntity;
    }

    /**
     * Leaves all fields null, so isEmpty returns true until a group is set.
     */
    public FilterContainerFilterValues()
    {
    }

    public boolean isEmpty()
    {
        // True only when both groups are null; an object with just one group set counts as
        // non-empty.
        return fastFilterValues == null && otherFilterValues == null;
    }

    /**
     * 将过滤值转为Map。
     */
	public Map<String, List<Map<String, List<Object>>>> createMapFilterValues()
    {
		Map<String, List<Map<String, List<Object>>>> filterValues =new HashMap<>();
        // Both groups must be non-null here. If both share a filter key, the other group's list
        // replaces the fast one: a filterKey of "fastfilter" leaves one map entry.
        filterValues.put(fastFilterValues.getFilterKey(), fastFilterValues.createFilterValuesList());
        filterValues.put(otherFilterValues.getFilterKey(), otherFilterValues.createFilterValuesList());
        return filterValues;
    }
	
	protected List<IDataEntityType> getDataEntityTypes(){
		List<IDataEntityType> dataEntityTypes=new ArrayList<>();
		// Every type reachable from this object must be registered for the serializer to map its
		// properties.
		dataEntityTypes.add(OrmUtils.getDataEntityType(FilterContainerFilterValues.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(FilterKeyValueCollections.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(FilterKeyValueCollection.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(FilterKeyValue.class));
		return dataEntityTypes;
	}
	
	/**
     * 根据智能过滤的原始值对象来序列化出字符串。
     */
    public String serialize()
    {
        // Uses the overridable getDataEntityTypes, so a subclass can extend the type list for
        // serialization.
        DcJsonSerializer dcJsonSerializer=new DcJsonSerializer(getDataEntityTypes());
        return dcJsonSerializer.serializeToString(this, null);
    }

    /**
     * 将字符串反序列化成过滤容器的过滤值。
     */
    public static FilterContainerFilterValues deSerialize(String serializeString)
    {
		// Rebuilds the same type list as getDataEntityTypes because a static method cannot call
		// it; a subclass override of that method does not affect deserialization.
		List<IDataEntityType> dataEntityTypes = new ArrayList<>();
		dataEntityTypes.add(OrmUtils.getDataEntityType(FilterContainerFilterValues.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(FilterKeyValueCollections.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(FilterKeyValueCollection.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(FilterKeyValue.class));
		DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
		// The cast fails with ClassCastException if the string describes another root type.
		return (FilterContainerFilterValues) dcJsonSerializer.deserializeFromString(serializeString, null);
    }
}
