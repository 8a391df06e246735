package kd.bos.entity.property;

/**
 * A quantity field; its control property is the unit field that sets its precision.
 */
public class QtyProp extends DecimalProp {
}
