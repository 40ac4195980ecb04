package com.ralnoro.iquery.util.impl;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message whose text is looked up in a resource bundle and formatted with its arguments only when it is
 * asked for, in the locale asked for. Arguments that are themselves MessageFormatters are formatted in
 * the same locale.
 */
public class MessageFormatter
{
    private final String _bundleName;
    private final String _key;
    private final Object[] _args;

    /**
     * @param bundleName base name of the bundle holding the pattern, or null when key is the pattern
     * @param key the key of the pattern (or the pattern)
     * @param args the arguments of the pattern, or null
     */
    public MessageFormatter(String bundleName, String key, Object[] args)
    {
        _bundleName = bundleName;
        _key = key;
        // The array is copied, so later changes to the caller's array do not alter the message.
        // Null becomes no arguments.
        _args = args == null ? new Object[0] : args.clone();
    }

    /** A message whose pattern is given as it is. */
    public MessageFormatter(String pattern, Object[] args)
    {
        this(null, pattern, args);
    }

    public String getKey()
    {
        return _key;
    }

    protected Object[] resolveArguments(Locale locale)
    {
        Object[] resolved = new Object[_args.length];
        for (int i = 0; i < _args.length; i++)
        {
            Object a = _args[i];
            resolved[i] = a instanceof MessageFormatter ? ((MessageFormatter) a).getMessage(locale) : a;
        }
        return resolved;
    }

    protected String getPattern(Locale locale)
    {
        if (_bundleName == null)
            return _key;
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(_bundleName, locale == null ? Locale.getDefault() : locale,
                                                             MessageFormatter.class.getClassLoader());
            return bundle.getString(_key);
        }
        catch (MissingResourceException e)
        {
            // A missing bundle or key leaves the key itself as the text.
            return _key;
        }
    }

    /** The message in the locale. */
    public String getMessage(Locale locale)
    {
        Object[] args = resolveArguments(locale);
        // Placeholders with no argument are removed first. For example, "Found {0} rows {1}" with
        // one argument becomes "Found {0} rows".
        String pattern = dropUnusedPlaceholders(getPattern(locale), args.length);
        if (args.length == 0)
            return pattern;
        try
        {
            // Every single quote is doubled so apostrophes print as they are. Patterns therefore
            // cannot use MessageFormat quoting.
            MessageFormat format = new MessageFormat(pattern.replace("'", "''"), locale == null ? Locale.getDefault() : locale);
            return format.format(args);
        }
        catch (IllegalArgumentException e)
        {
            // A pattern that MessageFormat rejects yields the pattern, then each argument after a
            // space.
            StringBuilder sb = new StringBuilder(pattern);
            for (int i = 0; i < args.length; i++)
                sb.append(' ').append(args[i]);
            return sb.toString();
        }
    }

    /** Removes the placeholders {n} whose n has no argument (and the space before them). */
    private static String dropUnusedPlaceholders(String pattern, int argCount)
    {
        String out = pattern;
        // Only {0} to {9} are handled. With argCount 2, {2} to {9} are removed.
        for (int n = argCount; n < 10; n++)
            out = out.replace(" {" + n + "}", "").replace("{" + n + "}", "");
        return out;
    }

    public String toString()
    {
        return getMessage(Locale.getDefault());
    }
}
