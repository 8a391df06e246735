package kd.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member as internal to the platform, not for SDK users.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SdkInternal {
}
