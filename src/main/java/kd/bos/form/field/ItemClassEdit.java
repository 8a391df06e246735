package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ItemClassProp;

/**
 * The editor of a multi-class basedata field: the basedata entity it offers is named per row by
 * the field's type field.
 */
public class ItemClassEdit extends BasedataEdit {

	/**
	 * The basedata entity of the header, or of the entry's current row.
	 */
	@Override
	protected String getBaseEntityId() {
		int row = -1;
		if (getProperty() != null && getProperty().getParent() instanceof EntryType) {
			row = getModel().getEntryCurrentRowIndex(getProperty().getParent().getName());
		}
		return getBaseEntityId(row);
	}

	/**
	 * The basedata entity named by the type field of the given entry row (-1: the header, or
	 * the current row of an entry field); null when the row names none and the field declares
	 * none.
	 */
	public String getBaseEntityId(int row) {
		if (!(getProperty() instanceof ItemClassProp)) {
			return null;
		}
		ItemClassProp prop = (ItemClassProp) getProperty();
		IDataModel model = getModel();
		DynamicObject dataEntity;
		if (prop.getParent() instanceof EntryType) {
			String entryKey = prop.getParent().getName();
			int rowIndex = row < 0 ? model.getEntryCurrentRowIndex(entryKey) : row;
			if (rowIndex < 0 || rowIndex >= model.getEntryRowCount(entryKey)) {
				return null;
			}
			dataEntity = model.getEntryRowEntity(entryKey, rowIndex);
		} else {
			dataEntity = model.getDataEntity();
		}
		IDataEntityType type = prop.getComplexType(dataEntity);
		return type == null ? null : type.getName();
	}
}
