/*
 * Parameter annotation kept at runtime whose only member, the encoded flag, defaults to false, so
 * it can be used bare.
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
public @interface q_2 {
    boolean encoded() default false;
}
