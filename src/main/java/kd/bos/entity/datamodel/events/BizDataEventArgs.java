package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Raised when the model creates the form's new data. A listener may hand over its own data
 * entity, which the model then uses instead of creating one.
 */
public class BizDataEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object dataEntity;

	public BizDataEventArgs(Object source) {
		super(source);
	}

	/**
	 * The data entity a listener supplied, or null.
	 */
	public Object getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(Object dataEntity) {
		this.dataEntity = dataEntity;
	}
}
