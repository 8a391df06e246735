package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UnitProp;

/**
 * Reads the runtime type of an entity from the member "entity" of the class path resource
 * "metadata/&lt;entity&gt;.json" (the file that also holds the form metadata). The member is the
 * entity type in the format of {@link DcJsonSerializer}: objects tagged with "_Type_" (the simple
 * class name of an entity type or property class), with the members of their annotated getters:
 *
 * <pre>
 * {"_Type_": "BillEntityType", "name": "demo_bill", "displayName": {"zh_CN": "Demo bill"},
 *  "billNo": "billno", "billStatus": "billstatus", "properties": [
 *    {"_Type_": "PKFieldProp", "name": "id"},
 *    {"_Type_": "TextProp", "name": "billno", "maxLenth": 20},
 *    {"_Type_": "EntryProp", "name": "entryentity", "itemType": {"_Type_": "EntryType", "properties": [...]}}]}
 * </pre>
 *
 * After reading, each type gets its properties in order (parent, ordinal, primary key), each
 * entry type its name (the entry property's name when none is given) and parent, each property
 * without a display name (such as the primary key) its name as display name, and each default
 * value the value type of its property. An entity without a name takes the id it was
 * read for.
 */
public final class EntityMetadataReader {

	private static final String RESOURCE_PATH = "metadata/";

	private static final String ENTITY_KEY = "entity";

	private static final Class<?>[] TYPES = { MainEntityType.class, BillEntityType.class,
			BasedataEntityType.class, EntityType.class, EntryType.class, SubEntryType.class, EntryProp.class,
			SubEntryProp.class, FieldProp.class, PKFieldProp.class, TextProp.class, MuliLangTextProp.class,
			LongProp.class, IntegerProp.class, DecimalProp.class, AmountProp.class, QtyProp.class,
			ExchangeRateProp.class, BooleanProp.class, ComboProp.class, BillStatusProp.class, DateTimeProp.class,
			DateProp.class, TimeProp.class, AdminDivisionProp.class, BasedataProp.class, AssistantProp.class,
			GroupProp.class, OrgProp.class, UnitProp.class, CurrencyProp.class, MaterielProp.class,
			MasterBasedataProp.class, ParentBasedataProp.class, FlexProp.class, ItemClassProp.class,
			ItemClassTypeProp.class, MulBasedataProp.class, RefBillProp.class, ValueMapItem.class,
			SummaryToField.class };

	private EntityMetadataReader() {
	}

	/**
	 * The runtime type of the entity, or null when its metadata file or the file's "entity"
	 * member is missing.
	 */
	public static MainEntityType read(String entityNumber) {
		if (entityNumber == null || entityNumber.isEmpty()) {
			return null;
		}
		String text = readResource(RESOURCE_PATH + entityNumber.toLowerCase() + ".json");
		if (text == null) {
			return null;
		}
		JSONObject meta = JSON.parseObject(text);
		Object entity = meta == null ? null : meta.get(ENTITY_KEY);
		if (!(entity instanceof Map)) {
			return null;
		}
		MainEntityType type = fromJson(JSON.toJSONString(entity));
		if (type.getName() == null || type.getName().isEmpty()) {
			type.setName(entityNumber);
		}
		return type;
	}

	/**
	 * Reads a main entity type from its JSON and wires it for use.
	 */
	public static MainEntityType fromJson(String json) {
		List<IDataEntityType> types = new ArrayList<>(TYPES.length);
		for (Class<?> type : TYPES) {
			types.add(OrmUtils.getDataEntityType(type));
		}
		Object read = new DcJsonSerializer(types).deserializeFromString(json, null);
		if (!(read instanceof MainEntityType)) {
			throw new IllegalArgumentException("Not a main entity type: " + json);
		}
		MainEntityType type = (MainEntityType) read;
		wire(type);
		return type;
	}

	/**
	 * Adds the read properties to the type again, so each gets its parent and ordinal and the
	 * primary key is known; entry types are wired the same way, depth first.
	 */
	private static void wire(DynamicObjectType type) {
		List<IDataEntityProperty> properties = new ArrayList<>(type.getProperties());
		type.getProperties().clear();
		type.setPrimaryKey(null);
		for (IDataEntityProperty property : properties) {
			if (property instanceof DynamicCollectionProperty) {
				DynamicCollectionProperty collection = (DynamicCollectionProperty) property;
				DynamicObjectType itemType = collection.getItemType();
				if (itemType == null && property instanceof EntryProp) {
					itemType = property instanceof SubEntryProp ? new SubEntryType() : new EntryType();
					collection.setItemType(itemType);
				}
				if (itemType != null) {
					if (itemType.getName() == null || itemType.getName().isEmpty()) {
						itemType.setName(property.getName());
					}
					itemType.setParent(type);
					wire(itemType);
				}
			}
			if (property instanceof DynamicSimpleProperty) {
				convertDefaultValue((DynamicSimpleProperty) property);
			}
			if (property instanceof DynamicProperty && ((DynamicProperty) property).getDisplayName() == null) {
				((DynamicProperty) property).setDisplayName(new LocaleString(property.getName()));
			}
			type.addProperty(property);
		}
	}

	/**
	 * Gives the default value read from JSON (a string, number or map) the value type of the
	 * property.
	 */
	@SuppressWarnings("unchecked")
	private static void convertDefaultValue(DynamicProperty property) {
		Object value = property.getDefaultValue();
		Class<?> valueType = property.getPropertyType();
		if (value == null || valueType == null || valueType == Object.class || valueType.isInstance(value)) {
			return;
		}
		if (valueType.isAssignableFrom(LocaleString.class)) {
			property.setDefaultValue(value instanceof Map ? LocaleString.fromMap((Map<String, String>) value)
					: new LocaleString(value.toString()));
		} else {
			property.setDefaultValue(TypeUtils.cast(value, valueType, ParserConfig.getGlobalInstance()));
		}
	}

	private static String readResource(String path) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = EntityMetadataReader.class.getClassLoader();
		}
		try (InputStream in = loader.getResourceAsStream(path)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + path, e);
		}
	}
}
