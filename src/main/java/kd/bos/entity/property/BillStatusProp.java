package kd.bos.entity.property;

/**
 * The bill status field of a bill (a combo: saved, submitted, audited ...).
 */
public class BillStatusProp extends ComboProp {
}
