/*
 * Declares a field-only marker annotation with no elements, kept at runtime so reflection can read
 * it.
 */
package orm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documented makes the marker appear in generated Javadoc of annotated fields.
 */
@Documented
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Id{};
