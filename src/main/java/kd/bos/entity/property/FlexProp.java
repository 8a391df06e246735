package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

/**
 * A flex field: its value is a record of a flex entity whose properties (the flex dimensions)
 * depend on the base data named by the base property key. Text forms of the value list each
 * dimension with its caption.
 */
public class FlexProp extends BasedataProp {

	private String basePropertyKey;

	private int flexTypeId;

	/**
	 * Key of the base data field whose record decides which flex dimensions apply.
	 */
	@SimplePropertyAttribute
	public String getBasePropertyKey() {
		return basePropertyKey;
	}

	public void setBasePropertyKey(String basePropertyKey) {
		this.basePropertyKey = basePropertyKey;
	}

	/**
	 * Id of the flex type (the kind of flex entity) of this field.
	 */
	@SimplePropertyAttribute
	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	/**
	 * The flex value of the row as list text: the dimension values joined with ";".
	 *
	 * @param flexType the flex entity type holding the dimensions, or null for the type of the value
	 * @param dataEntity the row holding this field
	 * @param loadReferenceData loads a base data record by type and primary key
	 */
	public Object getValue(MainEntityType flexType, Object dataEntity,
			BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		List<String> values = new ArrayList<>();
		for (Map.Entry<IDataEntityProperty, String> dim : dimensionTexts(flexType, dataEntity, loadReferenceData).entrySet()) {
			values.add(dim.getValue());
		}
		return String.join(";", values);
	}

	/**
	 * The flex value of the row as report text: "caption:value" per dimension, joined with ";".
	 */
	public Object getReportValue(Object dataEntity, BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		List<String> values = new ArrayList<>();
		for (Map.Entry<IDataEntityProperty, String> dim : dimensionTexts(null, dataEntity, loadReferenceData).entrySet()) {
			IDataEntityProperty prop = dim.getKey();
			String caption = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
			values.add(caption + ":" + dim.getValue());
		}
		return String.join(";", values);
	}

	/**
	 * The flex value of the row for analysis: dimension name to its text.
	 */
	public Map<String, Object> getQingValue(MainEntityType flexType, Object dataEntity,
			BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<IDataEntityProperty, String> dim : dimensionTexts(flexType, dataEntity, loadReferenceData).entrySet()) {
			result.put(dim.getKey().getName(), dim.getValue());
		}
		return result;
	}

	/**
	 * The text of each dimension that has a value, in the order of the flex type's properties.
	 */
	private Map<IDataEntityProperty, String> dimensionTexts(MainEntityType flexType, Object dataEntity,
			BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		Map<IDataEntityProperty, String> texts = new LinkedHashMap<>();
		Object value = dataEntity == null ? null : getValue(dataEntity);
		if (!(value instanceof DynamicObject)) {
			return texts;
		}
		DynamicObject flexValue = (DynamicObject) value;
		IDataEntityType valueType = flexValue.getDataEntityType();
		IDataEntityType dimType = flexType == null ? valueType : flexType;
		if (dimType == null || dimType.getProperties() == null || valueType == null) {
			return texts;
		}
		IDataEntityProperty pk = valueType.getPrimaryKey();
		for (IDataEntityProperty dim : dimType.getProperties()) {
			if (pk != null && pk.getName().equals(dim.getName())) {
				continue;
			}
			IDataEntityProperty valueProp = valueType.getProperties().get(dim.getName());
			Object dimValue = valueProp == null ? null : valueProp.getValue(flexValue);
			if (dimValue == null || "".equals(dimValue)) {
				continue;
			}
			texts.put(dim, dimensionText(dim, dimValue, loadReferenceData));
		}
		return texts;
	}

	private static String dimensionText(IDataEntityProperty dim, Object dimValue,
			BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		if (dim instanceof BasedataProp) {
			BasedataProp baseProp = (BasedataProp) dim;
			Object record = dimValue;
			if (!(record instanceof DynamicObject) && loadReferenceData != null) {
				record = loadReferenceData.apply(baseProp.getDynamicComplexPropertyType(), dimValue);
			}
			Object bound = baseProp.getBindingBasedataValue(record, baseProp.getDisplayProp());
			if (bound instanceof Object[]) {
				return String.valueOf(((Object[]) bound)[1]);
			}
			return bound == null ? "" : bound.toString();
		}
		return dimValue.toString();
	}
}
