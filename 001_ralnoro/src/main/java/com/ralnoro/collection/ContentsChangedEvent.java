package com.ralnoro.collection;

import java.util.EventObject;

/**
 * The contents of a collection or data model changed.
 */
public class ContentsChangedEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public ContentsChangedEvent(Object source)
    {
        super(source);
    }
}
