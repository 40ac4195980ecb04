package com.ralnoro.util;

/**
 * Something that says which special values (all, other, missing) it accepts.
 */
public interface SupportedSpecialValuesInterface
{
    SupportedSpecialValues getSupportedSpecialValues();
}
