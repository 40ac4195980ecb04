package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code as part of the product's public surface: "ALL" on a package or
 * type opens all of it; a bare @SASScope marks one member of it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SASScope
{
    String[] value() default {};
}
