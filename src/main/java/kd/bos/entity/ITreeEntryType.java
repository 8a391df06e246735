package kd.bos.entity;

/**
 * Marks an entry type whose rows form a tree (each row may name a parent row).
 */
public interface ITreeEntryType {
}
