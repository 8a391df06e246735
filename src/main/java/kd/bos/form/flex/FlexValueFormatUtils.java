/*
 * Turns a flex property's value on a data row into display forms: a string for reports, a map for
 * Qing, and a value for lists. Every public method first reads the flex value and returns an empty
 * string or an empty map unless that value is a DynamicObject. The list and Qing paths resolve the
 * flex entity type from the base data the row refers to, using the flex properties that base data
 * enables. The detailed report path joins "caption:value" items built from a map of stored values.
 * Referenced base data is loaded through a function that reads BusinessDataReader's cache one
 * primary key at a time.
 */
package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TextProp;
import kd.bos.flex.FlexService;
import kd.sdk.annotation.SdkPublic;

/**
 * 辅助属性值格式化工具
 */
@SdkPublic
public class FlexValueFormatUtils {

    private static final String FORMAT = "%s:%s";
    private static final  String NUMBER = "number";

    private FlexValueFormatUtils() {
    }

    /**
     * basePropDataKey names the row field that holds the related base data. That data's enabled
     * flex property ids, or an empty list, select the flex entity type together with the row's
     * entity name and the flex prop's name and type id.
     */
    private static MainEntityType getFlexEntityType(DynamicObject v, FlexProp flexProp, String basePropDataKey) {
        DynamicObject relateBaseData;
        
        relateBaseData = v.getDynamicObject(basePropDataKey);
        
        List<Long> flexPropertyIds = getBasedataUsedFlexProperties(relateBaseData);
        
        return FlexEntityMetaUtils.getBasedataPropFlexEntityType(v.getDataEntityType().getName(), flexProp.getName(), flexProp.getFlexTypeId(), flexPropertyIds);
    }
    
    /**
     * Returns an empty list when there is no related object or when it is not base data. If the
     * base data type has no flex property key of its own and its masterid type is 2, the key,
     * entity number and primary key come from the master record instead, and a missing master
     * record gives an empty list.
     */
    private static List<Long> getBasedataUsedFlexProperties(DynamicObject relateBaseData){

		List<Long> retList;

		if (relateBaseData != null
				&& (relateBaseData.getDataEntityType() instanceof BasedataEntityType)) {
			BasedataEntityType relateBDType = (BasedataEntityType) relateBaseData
					.getDataEntityType();
			String relateBDEntityNumber = relateBDType.getName();
			Object relateBDPKValue = relateBaseData.getPkValue();
			String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
			if (StringUtils.isBlank(relateBDType.getFlexProperty())
					&& relateBDType.getMasteridType() == 2) {
				BasedataProp masterProp = (BasedataProp) relateBDType
						.getProperty(relateBDType.getMasteridPropName());
				relateBDFlexPropertyKey = ((BasedataEntityType) masterProp
						.getComplexType()).getFlexProperty();
				relateBDEntityNumber = masterProp.getBaseEntityId();
				DynamicObject masterObj = (DynamicObject) masterProp.getValue(relateBaseData);
				if (masterObj == null) {
					return new ArrayList<Long>();
				}
				relateBDPKValue = masterObj.getPkValue();
			}
			retList = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDPKValue, relateBDFlexPropertyKey);
		} else {
			retList = new ArrayList<Long>();
		}
		return retList;
	
	}
    
	/**
	 * Each call wraps the single key in an array, passes false as loadFromCache's third argument,
	 * and returns the matching object, or null when the returned map has no entry for that key.
	 */
	private static BiFunction<DynamicObjectType, Object, DynamicObject> getBiFunction()
	{
		return (basedataEntityType, baseValue) -> {
			Object[] pkValues = new Object[1];
			pkValues[0] = baseValue;
			Map<Object, DynamicObject> loadFromCache = BusinessDataReader
					.loadFromCache(pkValues,
							basedataEntityType, false);
			return loadFromCache.get(baseValue);
		};
		
	}
    
    
    public static String getReportDisplayValue(DynamicObject v, FlexProp flexProp){
		Object val= flexProp.getValue(v);
		if (val == null)
		{
			return "";
		} else {
			if (!(val instanceof DynamicObject)) {
				return "";
			}
		}
		// Reached only for a DynamicObject value; FlexProp.getReportValue does the formatting with
		// the cached loader, and its result's toString is returned.
		Object reportValue= flexProp.getReportValue(v, getBiFunction());
		return reportValue.toString();
    }
    
   
	/**
	 * 获取辅助属性值自定义显示值
	 * @param v
	 * @param flexProp
	 * @param properties
	 * @param valueMap
	 * @return
	 */
	public static String getReportDisplayValue(DynamicObject v, FlexProp flexProp, List<IDataEntityProperty> properties, Map<String, String> valueMap) {
        Object val= flexProp.getValue(v);
        if (val == null)
        {
            return "";
        } else {
            {
                if (!(val instanceof DynamicObject)) {
                    return "";
                }
            }
        }
        // v and flexProp only decide whether to return empty; the text itself comes entirely from
        // properties and valueMap.
        return getReportClientValue(properties, valueMap, getBiFunction());
    }
	
	/**
	 * 前端显示值拼接工具方法
	 * @param properties
	 * @param valueMap
	 * @param loadReferenceData
	 * @return
	 */
	private static String getReportClientValue(List<IDataEntityProperty> properties, Map<String, String> valueMap, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) { 
		// A null map gives an empty string. Otherwise only base data, assistant and text
		// properties contribute, in list order, joined by semicolons. A property with no value
		// still adds an empty item, so "Color:Red" followed by an empty item gives "Color:Red;".
		if (null == valueMap) {
			return "";
		}
		List<String> valueList = new ArrayList<>();
		for (IDataEntityProperty flexObjectProp : properties) {
			if (flexObjectProp instanceof BasedataProp || flexObjectProp instanceof AssistantProp || flexObjectProp instanceof TextProp) {
				valueList.add(getFlexValueString(flexObjectProp, valueMap, loadReferenceData));
			}
		}
		return String.join(";", valueList);
	}

	private static String getFlexValueString(IDataEntityProperty flexObjectProp, Map<String, String> valueMap, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		
		// The part of the property name after the first "__" is the valueMap key; for example,
		// "flex__color" looks up "color". A name without "__" has no second part and fails at
		// keys[1].
		String[] keys = flexObjectProp.getName().split("__");
        Object value = valueMap.get(keys[1]);
		
        if (value != null) {

            if (flexObjectProp instanceof BasedataProp) {
            	Object val = "";
    			Object[] arrValue = flexBasePropValue((BasedataProp)flexObjectProp, value, loadReferenceData);
        		// The display prop selects the text. "number,name" in any case joins elements 0
        		// and 1 of the bound value with a space, "number" gives element 0, and anything
        		// else gives element 1.
        		if ("number,name".equalsIgnoreCase(((BasedataProp) flexObjectProp).getDisplayProp())) {
        			val = arrValue[0] + " " + arrValue[1]; 
        		} else if (NUMBER.equalsIgnoreCase(((BasedataProp) flexObjectProp).getDisplayProp())) {
        			val = arrValue[0];
        		} else {
        			val = arrValue[1];
        		}
                return String.format(FORMAT, ((BasedataProp)flexObjectProp).getDisplayName(), val);
            } else if (flexObjectProp instanceof TextProp) {
            	return String.format(FORMAT, ((FieldProp)flexObjectProp).getDisplayName(), value.toString());
            }
        	
        } 

        return "";
	}

	private static Object[] flexBasePropValue(BasedataProp flexObjectProp, Object value, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		DynamicObject baseDataObjectValue = getBaseDataObjectValue(flexObjectProp, value, loadReferenceData);
		String displayProperty = flexObjectProp.getDisplayProp();
		// The cast to Object[] lets getFlexValueString read elements 0 and 1 of the bound value.
		return (Object[]) flexObjectProp.getBindingBasedataValue(baseDataObjectValue, displayProperty);
	}

	private static DynamicObject getBaseDataObjectValue(BasedataProp flexObjectProp, Object value, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		Object baseValue = null;
		// Integer keys are widened to Long before the cache lookup, so 42 becomes 42L, and other
		// values pass through unchanged.
		if (value instanceof Integer) {
			baseValue = ((Integer) value).longValue();
		} else {
			baseValue = value;
		}
		return loadReferenceData.apply((DynamicObjectType)flexObjectProp.getComplexType(), baseValue);
	}

	public static Map<String, Object> getQingValue(DynamicObject v, FlexProp flexProp, String basePropDataKey) {
        Object val= flexProp.getValue(v);
        if (val == null)
        {
            return new HashMap<String, Object>();
        } else {
            {
                if (!(val instanceof DynamicObject)) {
                    return new HashMap<String, Object>();
                }
            }
        }

        // The flex entity type is resolved from the row's related base data before FlexProp builds
        // the Qing map.
        return flexProp.getQingValue(getFlexEntityType(v,flexProp,basePropDataKey), v, getBiFunction());
    }
    public static Object getListDisplayValue(DynamicObject v, FlexProp flexProp, String basePropDataKey) {
        Object val= flexProp.getValue(v);
        if (val == null)
        {
            return "";
        } else {
            {
                if (!(val instanceof DynamicObject)) {
                    return "";
                }
            }
        }
        // Like the Qing path, but FlexProp returns the list display value for the resolved flex
        // entity type.
        return flexProp.getValue(getFlexEntityType(v,flexProp,basePropDataKey), v, getBiFunction());
    }

}
