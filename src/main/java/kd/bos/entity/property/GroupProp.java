package kd.bos.entity.property;

/**
 * A field that refers to the group record of a grouped base data.
 */
public class GroupProp extends BasedataProp {
}
