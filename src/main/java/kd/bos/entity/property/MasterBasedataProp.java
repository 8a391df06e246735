package kd.bos.entity.property;

/**
 * The field of a base data that refers to its master record (master id type 2).
 */
public class MasterBasedataProp extends BasedataProp {
}
