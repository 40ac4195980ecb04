package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the code set (the group of packages released together) a package belongs to.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface CodeSet
{
    String value();
}
