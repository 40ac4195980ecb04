/*
 * Gives static access to one shared resource helper built on the bundle name "Resources". The
 * two-key overloads join prefix and key with no separator, so "ExpressionBuilderPanel." and
 * "insert.txt" are looked up as "ExpressionBuilderPanel.insert.txt".
 */
package com.ralnoro.expressions.visuals;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase
{
  private static RB rb = new RB();

  public RB() {
    super("Resources");
  }

  public static String getStringResource(String m_key, String key)
  {
    return rb._getStringResource(m_key+key);
  }

  public static String getStringResource(String m_key, String key, Locale loc)
  {
    return rb._getStringResource(m_key+key, loc);
  }

  public static String getStringResource(String key)
  {
    return rb._getStringResource(key);
  }

  public static String getStringResource(String key, Locale loc)
  {
    return rb._getStringResource(key, loc);
  }

  public static ResourceBundle getResources() {
    return rb._getResources();
  }
}
