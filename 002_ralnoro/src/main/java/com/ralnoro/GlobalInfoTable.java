package com.ralnoro;

/**
 * Holds the object that hosts the components of this VM, such as the applet
 * that shows them; components ask it for status display and document links.
 */
public final class GlobalInfoTable
{
    private static volatile Object s_object;

    private GlobalInfoTable()
    {
    }

    public static Object getObject()
    {
        return s_object;
    }

    public static void setObject(Object object)
    {
        s_object = object;
    }
}
