package com.ralnoro.util;

/**
 * String helpers. Ranges are given as a start index and an inclusive end
 * index; an end of -1 means the end of the string.
 */
public final class Strings
{
    private Strings()
    {
    }

    private static int endOf(int length, int end)
    {
        return (end < 0 || end >= length) ? length - 1 : end;
    }

    /** Counts the occurrences of <code>c</code> in s[start..end]. */
    public static int count(String s, int start, int end, char c)
    {
        if (s == null)
            return 0;
        int last = endOf(s.length(), end);
        int n = 0;
        for (int i = Math.max(0, start); i <= last; i++)
        {
            if (s.charAt(i) == c)
                n++;
        }
        return n;
    }

    /**
     * Compares two strings; nulls are equal to each other.
     * @param ignoreCase compare without regard to case
     * @param trim compare the strings with leading and trailing blanks removed
     */
    public static boolean equal(String s1, String s2, boolean ignoreCase, boolean trim)
    {
        if (s1 == null || s2 == null)
            return s1 == s2;
        if (trim)
        {
            s1 = s1.trim();
            s2 = s2.trim();
        }
        return ignoreCase ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
    }

    /** Replaces every <code>from</code> by <code>to</code> within s[start..end]. */
    public static String replace(String s, int start, int end, String from, String to)
    {
        if (s == null || from == null || from.length() == 0 || s.length() == 0)
            return s;
        if (to == null)
            to = "";
        int first = Math.max(0, start);
        int last = endOf(s.length(), end);
        if (first > last)
            return s;
        String region = s.substring(first, last + 1).replace(from, to);
        return s.substring(0, first) + region + s.substring(last + 1);
    }

    /** Replaces every <code>from</code> by <code>to</code> in the buffer, and returns it. */
    public static StringBuffer replace(StringBuffer sb, String from, String to)
    {
        if (sb == null || from == null || from.length() == 0)
            return sb;
        if (to == null)
            to = "";
        int i = sb.indexOf(from);
        while (i >= 0)
        {
            sb.replace(i, i + from.length(), to);
            i = sb.indexOf(from, i + to.length());
        }
        return sb;
    }

    /**
     * Doubles each single quote so that a text passes through
     * java.text.MessageFormat unchanged.
     */
    public static String padSingleQuotesForMessage(String s)
    {
        if (s == null)
            return null;
        return s.replace("'", "''");
    }

    /** Escapes a string for use inside a JavaScript string literal (single or double quoted). */
    public static String escapeForJavaScript(String s)
    {
        return escape(s, true, true);
    }

    /**
     * Escapes a string for use inside a JavaScript string literal.
     * @param doubleQuoted true for a literal in double quotes (single quotes are
     *        then left as they are), false for one in single quotes
     */
    public static String escapeForJavaScript(String s, boolean doubleQuoted)
    {
        return escape(s, doubleQuoted, !doubleQuoted);
    }

    private static String escape(String s, boolean doubleQuotes, boolean singleQuotes)
    {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append(doubleQuotes ? "\\\"" : "\""); break;
                case '\'': sb.append(singleQuotes ? "\\'" : "'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '<':
                    // keeps "</script>" from closing a script block
                    if (i + 1 < s.length() && s.charAt(i + 1) == '/')
                        sb.append("<\\");
                    else
                        sb.append(c);
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes the characters that are special in HTML text and attribute values (&amp;, &lt;, &gt; and quotes); null gives "". */
    public static String escapeForHTML(String s)
    {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
