package kd.bos.form.flex;

import kd.bos.entity.datamodel.IDataModel;

/**
 * A control that edits a flex value in its own data model (one property per flex dimension).
 */
public interface IFlexEdit {

	/**
	 * The data model that holds the flex dimensions being edited.
	 */
	IDataModel getFlexModel();
}
