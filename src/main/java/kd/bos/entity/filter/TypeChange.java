package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Converts primary key values that came from the client (usually strings) to the type of the
 * entity's primary key.
 */
public final class TypeChange {

	private TypeChange() {
	}

	/**
	 * The keys converted to the primary key type of the entity; keys that do not convert, and
	 * null keys, are left out.
	 */
	public static List<Object> getRealPkList(IDataEntityType entityType, List<?> pkIds) {
		List<Object> result = new ArrayList<>();
		if (pkIds == null) {
			return result;
		}
		Class<?> pkType = null;
		if (entityType != null) {
			ISimpleProperty pk = entityType.getPrimaryKey();
			pkType = pk == null ? null : pk.getPropertyType();
		}
		for (Object pkId : pkIds) {
			Object real = toPkType(pkId, pkType);
			if (real != null) {
				result.add(real);
			}
		}
		return result;
	}

	private static Object toPkType(Object value, Class<?> pkType) {
		if (value == null) {
			return null;
		}
		if (pkType == null || pkType.isInstance(value)) {
			return value;
		}
		String text = value.toString().trim();
		try {
			if (pkType == Long.class || pkType == long.class) {
				return new BigDecimal(text).longValueExact();
			}
			if (pkType == Integer.class || pkType == int.class) {
				return new BigDecimal(text).intValueExact();
			}
			if (pkType == String.class) {
				return text;
			}
			if (pkType == BigDecimal.class) {
				return new BigDecimal(text);
			}
		} catch (NumberFormatException | ArithmeticException e) {
			return null;
		}
		return value;
	}
}
