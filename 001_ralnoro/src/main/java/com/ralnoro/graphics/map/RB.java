package com.ralnoro.graphics.map;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Internationalize strings and messages using this RB class.
 */
public final class RB extends RBBase {

  /** the static local level RBBase */
    private static RB rb = new RB();

    /** Create a new instance. */
    public RB() {
        super("Resources");
    }

  /**
   * Returns the value for the specified key. The <code>classKey</code> and
   * <code>subKey</code> parameters are concatenated to generate the key value.
   * The resource bundle for the current locale is used.
   *
   * @param classKey   first part of the message key to lookup.
   * @param subKey     second part of the message key to lookup.
   * @return the value that is associated with the key.
   */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }

  /**
   * Returns the value for the specified key. The <code>classKey</code> and
   * <code>subKey</code> parameters are concatenated to generate the key value.
   * The resource bundle for the specified locale is used.
   *
   * @param classKey   first part of the message key to lookup.
   * @param subKey     second part of the message key to lookup.
   * @param locale     locale to use instead of the current locale.
   * @return the value that is associated with the key.
   */
    public static String getStringResource(String classKey, String subKey, Locale locale) {
        return rb._getStringResource(classKey + subKey, locale);
    }

    /**
     * Returns the value for the specified key. The
     * resource bundle for the current locale is used.
     *
     * @param key   message key to lookup.
     * @return the value that is associated with the key.
     */
    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    /**
     * Returns the value for the specified key. The
     * resource bundle for the specified locale is used.
     *
     * @param key   message key to lookup. 
     * @param locale locale to use instead of the current locale.
     * @return the value that is associated with the key.
     */
    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    /** Returns the default resources.
     * @return ResourceBundle
     */
    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
