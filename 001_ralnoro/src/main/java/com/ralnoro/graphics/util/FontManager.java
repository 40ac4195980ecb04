package com.ralnoro.graphics.util;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the fonts of the graphs and keeps them, so that a font of a given
 * family, style and size is made once.
 */
public final class FontManager {

    /** The family of the default font. */
    public static final String DEFAULT_FAMILY = Font.SANS_SERIF;

    /** The size of the default font, in points. */
    public static final int DEFAULT_SIZE = 11;

    private static final Map fonts = new HashMap();

    private FontManager() {
    }

    /** @return the plain default font */
    public static Font getDefaultFont() {
        return getFont(DEFAULT_FAMILY, Font.PLAIN, DEFAULT_SIZE);
    }

    /**
     * @param family a font family or font name; null means the default family
     * @param style Font.PLAIN, Font.BOLD, Font.ITALIC or BOLD|ITALIC
     * @param size the size in points
     * @return the font
     */
    public static synchronized Font getFont(String family, int style, int size) {
        if (family == null) {
            family = DEFAULT_FAMILY;
        }
        String key = family + '-' + style + '-' + size;
        Font f = (Font) fonts.get(key);
        if (f == null) {
            f = new Font(family, style, size);
            fonts.put(key, f);
        }
        return f;
    }
}
