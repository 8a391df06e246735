package kd.bos.entity.property;

/**
 * An amount field; its control property is the currency field that sets its precision.
 */
public class AmountProp extends DecimalProp {
}
