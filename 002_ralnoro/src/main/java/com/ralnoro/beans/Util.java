package com.ralnoro.beans;

import java.beans.Beans;

/**
 * Bean helpers.
 */
public final class Util
{
    private Util()
    {
    }

    /** True when the components run inside a bean builder rather than an application. */
    public static boolean isDesignTime()
    {
        return Beans.isDesignTime();
    }
}
