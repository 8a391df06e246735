package kd.bos.permission.model.perm.req.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.FieldControlRules;

/**
 * A request to resolve field control rules for data objects: the objects, the user's rules,
 * the main organization field and the permission dimension of the entity.
 */
public class FieldControlRules2RuleReq implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DynamicObjectCollection dataObjects;
	private final FieldControlRules fieldControlRules;
	private final String mainOrg;
	private final String dimension;
	private final String dataDimensionField;

	public FieldControlRules2RuleReq(DynamicObjectCollection dataObjects, FieldControlRules fieldControlRules,
			String mainOrg, String dimension, String dataDimensionField) {
		this.dataObjects = dataObjects;
		this.fieldControlRules = fieldControlRules;
		this.mainOrg = mainOrg;
		this.dimension = dimension;
		this.dataDimensionField = dataDimensionField;
	}

	public DynamicObjectCollection getDataObjects() {
		return dataObjects;
	}

	public FieldControlRules getFieldControlRules() {
		return fieldControlRules;
	}

	/**
	 * The key of the entity's main organization field.
	 */
	public String getMainOrg() {
		return mainOrg;
	}

	public String getDimension() {
		return dimension;
	}

	/**
	 * The key of the field that holds the permission dimension; when set, it takes the place of
	 * the main organization.
	 */
	public String getDataDimensionField() {
		return dataDimensionField;
	}
}
