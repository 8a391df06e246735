package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Describes a type of data entity: its name, its properties and its primary key.
 */
public interface IDataEntityType {

	/**
	 * Name of the type, for an entity the entity number.
	 */
	String getName();

	/**
	 * Localized caption of the type; may be null.
	 */
	LocaleString getDisplayName();

	/**
	 * The type that holds this one (for an entry type, the type of the entity owning the entry),
	 * or null.
	 */
	IDataEntityType getParent();

	/**
	 * Properties of the type in their declared order.
	 */
	DataEntityPropertyCollection getProperties();

	/**
	 * The primary key property, or null when the type has none.
	 */
	ISimpleProperty getPrimaryKey();

	/**
	 * Storage alias (table name) of the type; may be null.
	 */
	String getAlias();

	/**
	 * Creates an empty data entity of this type.
	 */
	Object createInstance();
}
