package com.ralnoro.iquery.util.impl;

import java.util.Locale;

/**
 * A message made of a list of parts (texts, values, other messages) joined in the order given.
 * Style 1 joins the parts with spaces, style 2 with ": " (subject, detail, explanation), other
 * styles with new lines.
 */
public class ArrayMessageFormatter extends MessageFormatter
{
    public static final int STYLE_SPACE = 1;
    public static final int STYLE_COLON = 2;

    private final int _style;

    public ArrayMessageFormatter(int style, Object[] parts)
    {
        super(null, "", parts);
        _style = style;
    }

    public String getMessage(Locale locale)
    {
        Object[] parts = resolveArguments(locale);
        String separator = _style == STYLE_SPACE ? " " : _style == STYLE_COLON ? ": " : "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i] == null)
                continue;
            String text = parts[i].toString();
            if (text.length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(text);
        }
        return sb.toString();
    }
}
