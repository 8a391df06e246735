package kd.bos.entity.property;

/**
 * A field that refers to a material; unit fields may take their precision from it.
 */
public class MaterielProp extends BasedataProp {
}
