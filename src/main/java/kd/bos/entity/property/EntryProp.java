package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/**
 * The property of an entity that holds the rows of one of its entries.
 */
public class EntryProp extends DynamicCollectionProperty {
}
