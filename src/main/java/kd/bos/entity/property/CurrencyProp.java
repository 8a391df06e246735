package kd.bos.entity.property;

/**
 * A field that refers to a currency; amounts controlled by it take its precision.
 */
public class CurrencyProp extends BasedataProp {
}
