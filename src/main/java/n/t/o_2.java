/*
 * Parameter annotation kept at runtime that carries a required string value and an encoded flag
 * that is false unless set.
 */
package n.t;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface o_2 {
    String value();

    boolean encoded() default false;
}
