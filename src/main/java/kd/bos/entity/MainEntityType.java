package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Runtime type of the main entity (the header) of a form, with the settings the form layer reads:
 * app, main org field, permission control, version control and user options.
 */
public class MainEntityType extends EntityType {

	private String appId;

	private String mainOrg;

	private String versionControl;

	private String userOption;

	private PermissionControlType permissionControlType = new PermissionControlType();

	@SimplePropertyAttribute
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Key of the main org field, or null when the entity has none.
	 */
	@SimplePropertyAttribute
	public String getMainOrg() {
		return mainOrg;
	}

	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	/**
	 * Key of the date field that selects the version of name-versioned base data.
	 */
	@SimplePropertyAttribute
	public String getVersionControl() {
		return versionControl;
	}

	public void setVersionControl(String versionControl) {
		this.versionControl = versionControl;
	}

	/**
	 * Form id of the user option form of this entity.
	 */
	@SimplePropertyAttribute
	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	public PermissionControlType getPermissionControlType() {
		return permissionControlType;
	}

	public void setPermissionControlType(PermissionControlType permissionControlType) {
		this.permissionControlType = permissionControlType;
	}

	/**
	 * All entities of this type by name: the main entity itself, its entries and their sub
	 * entries.
	 */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> entities = new LinkedHashMap<>();
		collectEntities(this, entities);
		return entities;
	}

	/**
	 * All non-collection properties of all entities by name (header fields first, then the
	 * fields of the entries).
	 */
	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (EntityType entity : getAllEntities().values()) {
			if (entity.getProperties() == null) {
				continue;
			}
			for (IDataEntityProperty prop : entity.getProperties()) {
				if (!(prop instanceof ICollectionProperty) && !fields.containsKey(prop.getName())) {
					fields.put(prop.getName(), prop);
				}
			}
		}
		return fields;
	}

	private static void collectEntities(EntityType type, Map<String, EntityType> entities) {
		if (entities.containsKey(type.getName())) {
			return;
		}
		entities.put(type.getName(), type);
		if (type.getProperties() == null) {
			return;
		}
		List<EntityType> children = new ArrayList<>();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ICollectionProperty) {
				IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
				if (itemType instanceof EntryType) {
					children.add((EntityType) itemType);
				}
			}
		}
		for (EntityType child : children) {
			collectEntities(child, entities);
		}
	}
}
