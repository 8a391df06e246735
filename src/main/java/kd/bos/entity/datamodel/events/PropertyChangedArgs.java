package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property's value changed in one or more rows. The source is the property.
 */
public class PropertyChangedArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final IDataEntityProperty property;

	private final ChangeData[] changeSet;

	public PropertyChangedArgs(IDataEntityProperty property, ChangeData[] changeSet) {
		super(property);
		this.property = property;
		this.changeSet = changeSet == null ? new ChangeData[0] : changeSet;
	}

	/**
	 * The changed property.
	 */
	public IDataEntityProperty getProperty() {
		return property;
	}

	/**
	 * The changes, one per row.
	 */
	public ChangeData[] getChangeSet() {
		return changeSet;
	}
}
