package com.ralnoro.util;

/**
 * An operation applied to objects one after another (e.g. to each component of
 * a container tree); a return code other than 0 stops the traversal.
 */
public interface ApplyInterface
{
    int apply(Object target);
}
