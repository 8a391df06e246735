/*
 * Loads selected base data records through the business data cache and reduces them to a list of
 * primary key strings and a list of one field's values as strings. The core loader builds keys
 * from the selected rows, reads the objects, and resolves which property to read. It can redirect
 * to the master record for material fields and fall back to the name or number property. It then
 * collects values from each object, or from matching entry rows.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.PKFieldProp;

/**
 * 
 * 基础资料简化对象，只包含ID和值；用于快速取基础资料数据
 * 
 */
public class SimpleBaseData {
	/**
	 * Primary keys of the loaded objects as strings. The list may differ in length from values,
	 * since null values are skipped and entry fields can yield several values per object.
	 */
	private List<String> ids = new ArrayList<String>(10);

	public List<String> getIds() {
		return ids;
	}

	private List<Object> values = new ArrayList<Object>(10);

	public List<Object> getValues() {
		return values;
	}

	/**
	 * Package-private: instances are created only by the loaders, which pass in the lists they
	 * built.
	 */
	SimpleBaseData(List<String> ids, List<Object> values) {
		this.ids = ids;
		this.values = values;
	}

	public static SimpleBaseData loadSimpleBaseData(BasedataEntityType basedataEntityType,
			ListSelectedRowCollection rows, String fieldKey) {
		// Plain load, with no pk-to-name mapping and no material redirect.
		return loadSimpleBaseData(basedataEntityType, rows, fieldKey, false,null,null);
	}
	
	/**
	 * 加载基础资料视图，主键字段取名称属性的值
	 * @param basedataEntityType
	 * 				基础资料类型
	 * @param  rows
	 * 				基础资料视图信息
	 * @param fieldKey
	 *           	属性标识
	 * @param mainEntityType  单据实体对象
	 * @param fieldName 物料控件Key
	 */
	public static SimpleBaseData loadSimpleBaseDataWithPkToName(BasedataEntityType basedataEntityType,
			ListSelectedRowCollection rows, String fieldKey, MainEntityType mainEntityType, String fieldName) {
		return loadSimpleBaseData(basedataEntityType, rows, fieldKey, true, mainEntityType, fieldName);
	}

	/**
	 * 加载基础资料视图，主键字段取名称属性的值
	 * <p>请使用 {@link #loadSimpleBaseDataWithPkToName(BasedataEntityType, ListSelectedRowCollection, String, MainEntityType, String)}</p>
	 * @param basedataEntityType
	 * @param rows
	 * @param fieldKey
	 * @see SimpleBaseData#loadSimpleBaseData(BasedataEntityType, ListSelectedRowCollection, String)
	 */
	@Deprecated
	public static SimpleBaseData loadSimpleBaseDataWithPkToName(BasedataEntityType basedataEntityType,
			ListSelectedRowCollection rows, String fieldKey) {
		// Turns on pk-to-name mapping without the main entity context, so the material redirect
		// never applies.
		boolean pkname = true;
		return loadSimpleBaseData(basedataEntityType, rows, fieldKey, pkname,null,null);
	}
	
	static SimpleBaseData loadSimpleBaseData(BasedataEntityType basedataEntityType, ListSelectedRowCollection rows,
			String fieldKey, boolean pkname, MainEntityType mainEntityType, String fieldName) {
		// rows may be null; the load then runs with an empty key array.
		int size = rows == null ? 0 : rows.size();
		List<Object> pkValues = new ArrayList<Object>(size);
		List<String> pList = new ArrayList<String>(size);
		if (rows != null && !rows.isEmpty()) {
			for (ListSelectedRow row : rows) {
				pkValues.add(row.getPrimaryKeyValue());
				// Composite key parentPk_entryPk, used later to pick matching entry rows; for
				// example, primary key 100 and entry key 7 give "100_7".
				pList.add(row.getPrimaryKeyValue() + "_" + row.getEntryPrimaryKeyValue());
			}
		}
		// 使用缓存读取
		Map<Object, DynamicObject> mapObjects = BusinessDataReader.loadFromCache(pkValues.toArray(new Object[0]),
				basedataEntityType);
		List<String> ids = new ArrayList<String>(10);
		// ids come from the objects the cache reader returned, not from the selection.
		for (DynamicObject entry : mapObjects.values()) {
			ids.add(entry.getPkValue().toString());
		}

		IDataEntityProperty property = basedataEntityType.findProperty(fieldKey);
		final LinkedHashMap<Object, DynamicObject> realMapObjects = new LinkedHashMap<>(16);
		if (mainEntityType != null && fieldName != null) {
			FilterField filterField = FilterField.create(mainEntityType, fieldName);
			// The redirect applies only when the bill field is a material field, its latest parent
			// is a master base data field, and the master-id type is 2. Values are then read from
			// each object's master record, reached through the master-id property.
			if (filterField != null && filterField.getSrcFieldProp() instanceof MaterielProp
					&& basedataEntityType.getMasteridType() == 2
					&& filterField.getLatestParent() instanceof MasterBasedataProp) {
				BasedataProp masterIdProp = (BasedataProp) basedataEntityType
						.findProperty(basedataEntityType.getMasteridPropName());
				if (masterIdProp != null && masterIdProp.getComplexType() != null) {
					BasedataEntityType refType = (BasedataEntityType) masterIdProp.getComplexType();
					// 重新获取property
					property = refType.findProperty(fieldKey);
					// The redirected map is keyed by the master record's key, so objects sharing
					// one master collapse into one entry.
					for (Map.Entry<Object, DynamicObject> entry : mapObjects.entrySet()) {
						final DynamicObject dynamicObject = (DynamicObject) entry.getValue()
								.get(basedataEntityType.getMasteridPropName());
						if (dynamicObject != null) {
							realMapObjects.put(dynamicObject.getPkValue(), dynamicObject);
						}
					}
				}
			}
		}
		// When the redirect is off or finds no master records, the originally loaded objects are
		// used.
		if (realMapObjects.isEmpty()) {
			realMapObjects.putAll(mapObjects);
		}
		// A missing or primary-key property is replaced. A fieldKey matching the name property
		// (ignoring case), or pkname with a PK property, selects the name property; a fieldKey
		// matching the number property selects the number property. Otherwise the property stays
		// as found, and a null one yields no values.
		if (property == null || property instanceof PKFieldProp) {
			if (StringUtils.equalsIgnoreCase(basedataEntityType.getNameProperty(), fieldKey)
					|| (pkname && (property instanceof PKFieldProp))) {
				property = basedataEntityType.getProperty(basedataEntityType.getNameProperty());
			} else if (StringUtils.equalsIgnoreCase(basedataEntityType.getNumberProperty(), fieldKey)
					|| (pkname && (property instanceof PKFieldProp))) {
				property = basedataEntityType.getProperty(basedataEntityType.getNumberProperty());
			}
		}
		return new SimpleBaseData(ids, setNormalFieldValue(property, pList, realMapObjects));
	}

	/**
	 * 设置对象属性
	 * @param property 属性
	 * @param pList 比较对象
	 * @param mapObjects mapObjects
	 */
	private static List<Object> setNormalFieldValue(IDataEntityProperty property, List<String> pList,
			 LinkedHashMap<Object, DynamicObject> mapObjects) {
		List<Object> values = new ArrayList<>();
		if (property != null) {
			for (DynamicObject entry : mapObjects.values()) {
				// For an entry-level property, only entry rows whose parentPk_entryPk key was
				// selected contribute; a header property gives one value per object.
				if (property.getParent() instanceof EntryType) {
					DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) entry
							.get(property.getParent().getName());
					for (DynamicObject dynamicObject : dynamicObjectCollection) {
						if (pList.contains(entry.getPkValue() + "_" + dynamicObject.getPkValue())) {
							setPropertyValue(property, values, dynamicObject);
						}
					}
				} else {
					setPropertyValue(property, values, entry);
				}
			}
		}
		return values;
	}

	private static void setPropertyValue(IDataEntityProperty property, List<Object> values, DynamicObject entry) {
		Object value = property.getValue(entry);
		// Skips null values and stores only the text form of the rest.
		if (value != null && value.toString() != null) {

			values.add(value.toString());
		}
	}
}
