package com.ralnoro.prompts;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A text with translations: asked for a locale, it gives the text for that locale, else for its
 * language, else the default text.
 */
public class LocalizedText {
    private String _default;
    private final Map _texts = new HashMap();

    public LocalizedText() {
    }

    public void setText(String text, Locale locale) {
        if (locale == null) {
            _default = text;
        } else {
            _texts.put(locale, text);
        }
    }

    public String getText(Locale locale) {
        if (locale != null) {
            String text = (String) _texts.get(locale);
            if (text == null && locale.getCountry().length() > 0) {
                text = (String) _texts.get(new Locale(locale.getLanguage()));
            }
            if (text != null) {
                return text;
            }
        }
        return _default;
    }

    public String toString() {
        return _default;
    }
}
