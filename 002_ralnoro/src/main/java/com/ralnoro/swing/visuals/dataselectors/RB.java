/*
 * Static lookups for this package's localized strings, all routed through one instance built at
 * class load, whose superclass is given the base name "Resources".
 */
package com.ralnoro.swing.visuals.dataselectors;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource bundle access for this package.
 *
 */
public final class RB
    extends RBBase {

    private static RB rb;

    static {
        rb = new RB();
    }

    public RB() {
        super("Resources");
    }

    /**
     * The two parts are joined with no separator, so "Foo" and ".title" look up "Foo.title".
     */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, Locale loc) {
        return rb._getStringResource(classKey + subKey, loc);
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    /**
     * Same lookup as above, but for the given locale.
     */
    public static String getStringResource(String key, Locale loc) {
        return rb._getStringResource(key, loc);
    }

    public static ResourceBundle getResources() {
        return rb._getResources();
    }

}
