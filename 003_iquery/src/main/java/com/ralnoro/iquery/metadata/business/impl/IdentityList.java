/*
 * Extends ArrayList so that indexOf, lastIndexOf, contains and remove by object compare with ==
 * instead of equals, which keeps two equal but distinct objects apart.
 */
package com.ralnoro.iquery.metadata.business.impl;

import java.util.ArrayList;

/**
 * A list that compares its elements by identity (==) rather than by equals.
 */
public class IdentityList extends ArrayList
{
    private static final long serialVersionUID = 1L;

    public IdentityList()
    {
    }

    public int indexOf(Object o)
    {
        for (int i = 0; i < size(); i++)
        {
            if (get(i) == o)
                return i;
        }
        return -1;
    }

    public int lastIndexOf(Object o)
    {
        for (int i = size() - 1; i >= 0; i--)
        {
            if (get(i) == o)
                return i;
        }
        return -1;
    }

    public boolean contains(Object o)
    {
        return indexOf(o) >= 0;
    }

    public boolean remove(Object o)
    {
        // Only the first identical element goes; for [a, b, a], remove(a) leaves [b, a].
        int i = indexOf(o);
        if (i < 0)
            return false;
        // i is an int, so this calls the remove-by-position method and not this one.
        remove(i);
        return true;
    }
}
