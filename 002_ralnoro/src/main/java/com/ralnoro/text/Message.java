package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A message: a java.text.MessageFormat pattern and its arguments, formatted
 * when it is shown.
 */
public class Message
{
    private final String m_pattern;
    private final Object[] m_args;

    public Message(String pattern, Object... args)
    {
        m_pattern = pattern;
        m_args = args == null ? new Object[] {null} : args;
    }

    /** A message whose pattern is the text of <code>key</code> in the bundle (the key itself when the bundle lacks it). */
    public Message(ResourceBundle bundle, String key, Object... args)
    {
        this(bundle != null && key != null && bundle.containsKey(key) ? bundle.getString(key) : key, args);
    }

    public String getPattern()
    {
        return m_pattern;
    }

    /** Formats the pattern with the arguments, as MessageFormat.format does. */
    public static String format(String pattern, Object... args)
    {
        if (pattern == null)
            return null;
        if (args == null)
            args = new Object[] {null};
        return MessageFormat.format(pattern, args);
    }

    public String toString()
    {
        return format(m_pattern, m_args);
    }
}
