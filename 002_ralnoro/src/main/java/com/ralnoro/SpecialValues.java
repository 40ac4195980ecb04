package com.ralnoro;

import com.ralnoro.util.RB;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * The special values a prompt or filter can take besides real values:
 * all values, and all the values not listed (other).
 */
public final class SpecialValues implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final SpecialValues ALL = new SpecialValues("_ALL_");
    public static final SpecialValues OTHER = new SpecialValues("_OTHER_");

    private final String m_name;

    private SpecialValues(String name)
    {
        m_name = name;
    }

    /** The name that stands for the value in requests: "_ALL_" or "_OTHER_". */
    public String getName()
    {
        return m_name;
    }

    public static String toDisplayString(SpecialValues value, Locale locale)
    {
        if (value == null)
            return null;
        return RB.getStringResource("SpecialValues.", value.m_name + ".txt", locale);
    }

    public String toString()
    {
        return m_name;
    }

    private Object readResolve() throws ObjectStreamException
    {
        return ALL.m_name.equals(m_name) ? ALL : OTHER;
    }
}
