package com.ralnoro.dataselectors.exceptionhighlighting;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Helpers for the highlighting rule editor's remote scripting requests.
 */
public class ExceptionHighlightingRemoteScriptingHandler
{
    private ExceptionHighlightingRemoteScriptingHandler()
    {
    }

    /**
     * Rewrites a number typed in one locale in the number format of another
     * (for example "1,234.5" in English to "1.234,5" in German). A value that is not
     * wholly a number is returned unchanged.
     */
    public static String convertLocaleValue(String value, Locale fromLocale, Locale toLocale)
    {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if (text.length() == 0) {
            return value;
        }
        NumberFormat in = NumberFormat.getNumberInstance(fromLocale == null ? Locale.getDefault() : fromLocale);
        ParsePosition pos = new ParsePosition(0);
        Number number = in.parse(text, pos);
        if (number == null || pos.getIndex() != text.length()) {
            return value;
        }
        NumberFormat out = NumberFormat.getNumberInstance(toLocale == null ? Locale.getDefault() : toLocale);
        out.setMaximumFractionDigits(340);
        out.setGroupingUsed(false);
        return out.format(number);
    }
}
