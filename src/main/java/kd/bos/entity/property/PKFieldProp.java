package kd.bos.entity.property;

/**
 * The primary key field of an entity.
 */
public class PKFieldProp extends FieldProp {

	public PKFieldProp() {
		setPropertyType(Long.class);
		setPrimaryKey(true);
	}
}
