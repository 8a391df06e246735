package kd.bos.entity.property;

/**
 * An administrative division field (country, province, city ...); lists cannot sort or filter
 * on it.
 */
public class AdminDivisionProp extends FieldProp {

	public AdminDivisionProp() {
		setPropertyType(String.class);
	}
}
