package kd.bos.script.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type as visible to scripts.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface KSObject {
}
