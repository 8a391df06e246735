package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * The data an expression reads its fields from: a data model, with a row of it as the active
 * row. Field paths such as "org.number" step through base data values.
 */
public class RowDataModel {

	private final String entityName;
	private final IDataModel model;

	public RowDataModel(String entityName, IDataModel model) {
		this.entityName = entityName;
		this.model = model;
	}

	public String getEntityName() {
		return entityName;
	}

	public IDataModel getModel() {
		return model;
	}

	/**
	 * The value of the field path: read from the active row when its type has the first
	 * field, otherwise from the model; each further part reads a property of the base data
	 * value before it. Missing values give null.
	 */
	public Object getValue(String path, DynamicObject activeRow) {
		String[] parts = path.split("\\.");
		Object value;
		if (activeRow != null && activeRow.getDataEntityType() != null
				&& activeRow.getDataEntityType().getProperties().containsKey(parts[0])) {
			value = activeRow.get(parts[0]);
		} else if (model != null && model.getDataEntityType() != null
				&& model.getDataEntityType().findProperty(parts[0]) != null) {
			value = model.getValue(parts[0]);
		} else {
			return null;
		}
		for (int i = 1; i < parts.length; i++) {
			if (!(value instanceof DynamicObject)) {
				return null;
			}
			DynamicObject obj = (DynamicObject) value;
			if (obj.getDataEntityType() == null || !obj.getDataEntityType().getProperties().containsKey(parts[i])) {
				return null;
			}
			value = obj.get(parts[i]);
		}
		return value;
	}
}
