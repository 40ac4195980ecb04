package com.ralnoro.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text with named slots, filled from a dictionary of values.
 * <ul>
 * <li><code>%NAME</code> is replaced by the value of NAME (nothing when it has none);</li>
 * <li><code>%NAME(text)</code> is replaced by <code>text</code>, itself a template,
 * when NAME has a non-empty value, and by nothing otherwise.</li>
 * </ul>
 * A name is made of letters, digits and underscores; a "%" not followed by one is kept.
 */
public class SimpleTemplate
{
    private String m_template;
    private Map m_values = new HashMap();

    public SimpleTemplate()
    {
    }

    public SimpleTemplate(String template)
    {
        m_template = template;
    }

    public void setTemplate(String template)
    {
        m_template = template;
    }

    /** The values by name; never null, callers may put values in it. */
    public Map getValueDictionary()
    {
        return m_values;
    }

    public void setValueDictionary(Map values)
    {
        m_values = values != null ? values : new HashMap();
    }

    /** The names the template uses, as keys (in order of first use), each mapped to itself. */
    public Map getNameDictionary()
    {
        Map names = new LinkedHashMap();
        if (m_template != null)
            collectNames(m_template, names);
        return names;
    }

    private static void collectNames(String t, Map names)
    {
        int i = 0;
        while (i < t.length())
        {
            char c = t.charAt(i);
            int end = c == '%' ? nameEnd(t, i + 1) : i + 1;
            if (c == '%' && end > i + 1)
            {
                String name = t.substring(i + 1, end);
                names.put(name, name);
                if (end < t.length() && t.charAt(end) == '(')
                {
                    int close = closingParen(t, end);
                    collectNames(t.substring(end + 1, close), names);
                    end = Math.min(close + 1, t.length());
                }
            }
            i = end;
        }
    }

    /** The template with its slots filled from the value dictionary. */
    public String format()
    {
        if (m_template == null)
            return "";
        StringBuilder sb = new StringBuilder();
        format(m_template, sb);
        return sb.toString();
    }

    private void format(String t, StringBuilder sb)
    {
        int i = 0;
        while (i < t.length())
        {
            char c = t.charAt(i);
            if (c != '%')
            {
                sb.append(c);
                i++;
                continue;
            }
            int end = nameEnd(t, i + 1);
            if (end == i + 1)
            {
                sb.append(c);
                i++;
                continue;
            }
            Object value = m_values.get(t.substring(i + 1, end));
            String text = value == null ? "" : value.toString();
            if (end < t.length() && t.charAt(end) == '(')
            {
                int close = closingParen(t, end);
                if (text.length() > 0)
                    format(t.substring(end + 1, close), sb);
                i = Math.min(close + 1, t.length());
            }
            else
            {
                sb.append(text);
                i = end;
            }
        }
    }

    private static int nameEnd(String t, int start)
    {
        int i = start;
        while (i < t.length() && (Character.isLetterOrDigit(t.charAt(i)) || t.charAt(i) == '_'))
            i++;
        return i;
    }

    /** The index of the ")" that closes the "(" at <code>open</code>, or the text's length. */
    private static int closingParen(String t, int open)
    {
        int depth = 0;
        for (int i = open; i < t.length(); i++)
        {
            if (t.charAt(i) == '(')
                depth++;
            else if (t.charAt(i) == ')' && --depth == 0)
                return i;
        }
        return t.length();
    }

    public String toString()
    {
        return format();
    }
}
