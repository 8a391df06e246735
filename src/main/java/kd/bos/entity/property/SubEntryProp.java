package kd.bos.entity.property;

/**
 * The property of an entry row that holds the rows of a sub entry.
 */
public class SubEntryProp extends EntryProp {
}
