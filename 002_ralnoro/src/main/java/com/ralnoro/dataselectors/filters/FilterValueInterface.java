package com.ralnoro.dataselectors.filters;

/**
 * A value used in a filter test.
 */
public interface FilterValueInterface
{
    public String getFormattedValue();

    public Object getUnformattedValue();

    public int getDataType();

    public Object getFormat();

    public Object getData();
}
