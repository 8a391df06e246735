package kd.bos.entity;

/**
 * Runtime type of a sub entry: an entry whose rows belong to a row of a parent entry.
 */
public class SubEntryType extends EntryType {
}
