package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * The type field of a multi-class base data field: its value is the number of the base data
 * entity the row's {@link ItemClassProp} refers to, chosen among {@link #getBaseEntityIds()}.
 */
public class ItemClassTypeProp extends FieldProp {

	private List<String> baseEntityIds = new ArrayList<>();

	public ItemClassTypeProp() {
		setPropertyType(String.class);
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = String.class)
	public List<String> getBaseEntityIds() {
		return baseEntityIds;
	}

	public void setBaseEntityIds(List<String> baseEntityIds) {
		this.baseEntityIds = baseEntityIds == null ? new ArrayList<>() : baseEntityIds;
	}

	/**
	 * The entity types of the allowed base data entities by entity number, in the order of
	 * {@link #getBaseEntityIds()}; entities without metadata are left out.
	 */
	public Map<String, DynamicObjectType> getItemTypes() {
		Map<String, DynamicObjectType> itemTypes = new LinkedHashMap<>();
		for (String entityId : baseEntityIds) {
			MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
			if (type != null) {
				itemTypes.put(entityId, type);
			}
		}
		return itemTypes;
	}

	@Override
	public String getFilterControlType() {
		return "combo";
	}
}
