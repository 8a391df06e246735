package kd.bos.dataentity.metadata;

/**
 * A property holding a collection of nested data entities (for example the rows of an entry).
 */
public interface ICollectionProperty extends IDataEntityProperty {

	/**
	 * Type of the items of the collection.
	 */
	IDataEntityType getItemType();
}
