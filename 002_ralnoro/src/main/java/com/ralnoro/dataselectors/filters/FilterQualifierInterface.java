package com.ralnoro.dataselectors.filters;

/**
 * A qualifier of a filter item (for example the member of another dimension it is filtered for).
 */
public interface FilterQualifierInterface
{
    public String getQualifierLabel();

    /**
     * The qualifier object itself; getQualifierLabel gives the text describing it.
     */
    public Object getQualifier();
}
