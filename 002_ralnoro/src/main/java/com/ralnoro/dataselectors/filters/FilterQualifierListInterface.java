package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * A labelled list of filter qualifiers.
 */
public interface FilterQualifierListInterface
{
    public String getFilterQualifierListLabel();

    /**
     * The qualifiers of this list, named as a whole by the label.
     */
    public List getFilterQualifierList();
}
