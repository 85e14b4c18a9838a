/*
 * Source-only field annotation carrying one optional string, empty when omitted; the compiler
 * discards it.
 */
package app.annotation2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface FieldValueMarker {
    String value() default "";
}
