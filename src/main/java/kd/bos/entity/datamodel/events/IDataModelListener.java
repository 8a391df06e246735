package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Listener of the data model's life cycle: the creation of the form's new data. Implementers
 * override the events they need.
 */
public interface IDataModelListener {

	/**
	 * The model is about to create new data; a listener may supply the data entity.
	 */
	default void createNewData(BizDataEventArgs e) {
	}

	/**
	 * The model created new data.
	 */
	default void afterCreateNewData(EventObject e) {
	}
}
