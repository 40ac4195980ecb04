package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an interface that may still change between releases.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SubjectToChange
{
}
