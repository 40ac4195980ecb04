package com.ralnoro.util;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * General helpers shared by all parts.
 */
public final class Util
{
    private static final AtomicInteger s_counter = new AtomicInteger();

    private Util()
    {
    }

    /** True when both are null, or equal; arrays compare element by element. */
    public static boolean equal(Object o1, Object o2)
    {
        if (o1 == o2)
            return true;
        if (o1 == null || o2 == null)
            return false;
        if (o1.getClass().isArray() && o2.getClass().isArray())
            return Arrays.deepEquals(new Object[] {o1}, new Object[] {o2});
        return o1.equals(o2);
    }

    public static boolean unequal(Object o1, Object o2)
    {
        return !equal(o1, o2);
    }

    /** Returns a number not returned before in this JVM. */
    public static int getNumber()
    {
        return s_counter.incrementAndGet();
    }

    /** Returns a name made of the prefix and a number not used before, e.g. "date_picker3". */
    public static String getName(String prefix)
    {
        return (prefix == null ? "" : prefix) + getNumber();
    }

    /** Returns a text shared by many components, such as the labels of the common buttons. */
    public static String getCommonStringResource(String key)
    {
        return RB.getStringResource("Common.", key);
    }
}
