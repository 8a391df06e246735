package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as a collection property (a list of nested beans of the item type) for the data
 * entity serializers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface CollectionPropertyAttribute {

	String name() default "";

	/**
	 * Type of the items of the collection.
	 */
	Class<?> collectionItemPropertyType() default Object.class;
}
