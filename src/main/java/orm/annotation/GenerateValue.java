package orm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Genera un valor uniore per questo campo
 * 
 * es.
 * 
 *  [id integer]
 *  1
 *  3
 *  4
 *  5
 */
@Documented
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface GenerateValue{};
