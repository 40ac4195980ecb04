package com.ralnoro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the lists the components hand out.
 */
public final class ListFactory
{
    private ListFactory()
    {
    }

    public static List newList()
    {
        return new ArrayList();
    }
}
