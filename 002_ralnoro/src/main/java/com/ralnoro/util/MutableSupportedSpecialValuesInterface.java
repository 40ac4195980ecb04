package com.ralnoro.util;

/**
 * Something whose accepted special values can be changed.
 */
public interface MutableSupportedSpecialValuesInterface extends SupportedSpecialValuesInterface
{
    void setSupportedSpecialValues(SupportedSpecialValues specialValues);
}
