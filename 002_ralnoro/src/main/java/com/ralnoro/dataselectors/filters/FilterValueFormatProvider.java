package com.ralnoro.dataselectors.filters;

import java.text.Format;

/**
 * A formatter of filter values that hands out the format to use for one kind of value.
 */
public interface FilterValueFormatProvider
{
    /**
     * Returns the format used for values of the given class, or <code>null</code>.
     */
    public Format getFormatter(Class valueClass);
}
