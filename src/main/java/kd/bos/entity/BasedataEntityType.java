package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.plugin.Plugin;

/**
 * Runtime type of a base data entity: number and name fields, the master data link, the flex
 * field, the controller plugins and the inheritance path of its template.
 */
public class BasedataEntityType extends BillEntityType {

	private String numberProperty;

	private String nameProperty;

	private String searchNumberKey;

	private int masteridType;

	private String masteridPropName;

	private String flexProperty;

	private String customControllerProperty;

	private String inheritPath;

	private List<Plugin> basedataControllersProp = new ArrayList<>();

	/**
	 * Key of the number field.
	 */
	@SimplePropertyAttribute
	public String getNumberProperty() {
		return numberProperty;
	}

	public void setNumberProperty(String numberProperty) {
		this.numberProperty = numberProperty;
	}

	/**
	 * Key of the name field.
	 */
	@SimplePropertyAttribute
	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}

	/**
	 * Key that number searches run on; the number field when none is set.
	 */
	@SimplePropertyAttribute
	public String getSearchNumberKey() {
		return searchNumberKey == null || searchNumberKey.isEmpty() ? numberProperty : searchNumberKey;
	}

	public void setSearchNumberKey(String searchNumberKey) {
		this.searchNumberKey = searchNumberKey;
	}

	/**
	 * How the entity relates to master data; 2 means the records hang under a master record
	 * named by {@link #getMasteridPropName()}.
	 */
	@SimplePropertyAttribute
	public int getMasteridType() {
		return masteridType;
	}

	public void setMasteridType(int masteridType) {
		this.masteridType = masteridType;
	}

	@SimplePropertyAttribute
	public String getMasteridPropName() {
		return masteridPropName;
	}

	public void setMasteridPropName(String masteridPropName) {
		this.masteridPropName = masteridPropName;
	}

	/**
	 * Key of the flex field of the base data, or null.
	 */
	@SimplePropertyAttribute
	public String getFlexProperty() {
		return flexProperty;
	}

	public void setFlexProperty(String flexProperty) {
		this.flexProperty = flexProperty;
	}

	public String getCustomControllerProperty() {
		return customControllerProperty;
	}

	public void setCustomControllerProperty(String customControllerProperty) {
		this.customControllerProperty = customControllerProperty;
	}

	/**
	 * Comma separated ids of the templates this entity inherits from.
	 */
	@SimplePropertyAttribute
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	/**
	 * Controller plugins of the base data (the data filter and org control plugins).
	 */
	public List<Plugin> getBasedataControllersProp() {
		return basedataControllersProp;
	}

	public void setBasedataControllersProp(List<Plugin> basedataControllersProp) {
		this.basedataControllersProp = basedataControllersProp;
	}
}
