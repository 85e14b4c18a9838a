package com.obnofen.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks code that calls platform APIs first available at the given API level.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE, ElementType.FIELD})
public @interface RequiresApiLevel {
    // The platform API level. CLASS retention keeps it in class files for tools, but reflection
    // cannot read it at run time.
    int api();
}
