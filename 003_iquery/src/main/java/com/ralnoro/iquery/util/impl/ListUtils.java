package com.ralnoro.iquery.util.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates the lists the query services use.
 */
public final class ListUtils
{
    private ListUtils()
    {
    }

    public static List newList()
    {
        return new ArrayList();
    }

    public static List newList(int capacity)
    {
        return new ArrayList(Math.max(0, capacity));
    }

    /** A new list holding the elements of the collection (empty when it is null). */
    public static List newList(Collection elements)
    {
        return elements == null ? new ArrayList() : new ArrayList(elements);
    }
}
