/*
 * isEmpty answers true for a null reference as well as for a collection with no elements, and
 * isNotEmpty is its exact negation.
 */
package kd.bos.util;

import java.util.Collection;

/**
 * Null-safe emptiness tests of collections.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}
}
