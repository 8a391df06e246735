package kd.bos.dataentity.metadata;

/**
 * A property holding one nested or referenced data entity.
 */
public interface IComplexProperty extends IDataEntityProperty {

	/**
	 * Type of the nested data entity.
	 */
	IDataEntityType getComplexType();
}
