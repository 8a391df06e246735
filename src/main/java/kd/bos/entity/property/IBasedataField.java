package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property that refers to base data records (one or many): the base data entity and the org
 * field that controls which records may be chosen.
 */
public interface IBasedataField extends IDataEntityProperty {

	/**
	 * Number of the base data entity the field refers to.
	 */
	String getBaseEntityId();

	/**
	 * Key of the org field whose value controls the records offered, or null.
	 */
	String getOrgProp();
}
