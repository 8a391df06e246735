// Stand-in for the KingScript SDK (outside script engine): marks a configuration key.
package kd.sdk.kingscript.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constant that names a configuration item, with a description of the item.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurableItem {

	String desc() default "";
}
