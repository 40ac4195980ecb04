package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;

/**
 * Writes a missing value in the form it is typed in ("." for the numeric
 * missing value); other values as their text.
 */
public class MissingValuesToStringTransform implements TransformInterface
{
    public static final MissingValuesToStringTransform defaultInstance = new MissingValuesToStringTransform();

    public Object transform(Object value)
    {
        if (value instanceof MissingValues)
            return MissingValues.toQueryString((MissingValues) value);
        return value == null ? null : value.toString();
    }
}
