/*
 * Looks up texts of the "Resources" bundle through a single static instance. The two-part
 * overloads join class key and sub key with nothing between them, so the command's
 * "ExceptionHighlightingSelectorCommand." and "valueNotNumeric.txt" name one key; the locale
 * overloads pick the language.
 */
package com.ralnoro.commands.dataselectors.exceptionhighlighting;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
  private static RB rb = new RB();

  public RB() {
    super("Resources");
  }

  public static String getStringResource(String classKey, String subKey) {
    return rb._getStringResource(classKey + subKey);
  }

  public static String getStringResource(String classKey, String subKey, Locale locale) {
    return rb._getStringResource(classKey + subKey, locale);
  }

  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }

  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }

  public static ResourceBundle getResources() {
    return rb._getResources();
  }
}
