package com.ralnoro.swing.adapters;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An extension to the RBBase abstract resource bundle class that keeps track of the project's resources.
 * <p>
 * <br>
 * getStringResource("JTableClipboardAdapter.errorPastingCell.txt"); <br>
 * getStringResource("JTableClipboardAdapter.", "errorPastingCell.txt");
 *
 */
public final class RB extends RBBase {

  /**
   * A static instance of this class so that we can forward the calls to this new instance.
   */
  private static RB rb;


  /**
   * A static initializer that builds the resource bundle.
   */
  static {
    rb = new RB();
  }


  /**
   * Creates a new instance of RB.
   * <p>
   */
  public RB() {
    super("Resources");
  }


  /**
   * Returns the string resource for the key built from the class key and the sub key.
   * <p>
   *
   * @param classKey the class portion of the key where the resource was defined
   * @param subKey the extended key appended to the class key
   *
   * @return the resource obtained for classKey+subKey
   */
  public static String getStringResource(String classKey, String subKey) {
    return rb._getStringResource(classKey+subKey);
  }

  /**
   * Returns the string resource for the key built from the class key and the sub key.
   * <p>
   *
   * @param classKey the class portion of the key where the resource was defined
   * @param subKey the extended key appended to the class key
   * @param locale the locale to look the resource up for
   *
   * @return the resource obtained for classKey+subKey
   */
  public static String getStringResource(String classKey, String subKey, Locale locale) {
    return rb._getStringResource(classKey+subKey, locale);
  }

  /**
   * Returns the string resource for the given key.
   * <p>
   *
   * @param key the full key of the resource
   * @return the resource obtained for the key
   */
  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }
  
  
  /**
   * Returns the string resource for the given key.
   * <p>
   *
   * @param key the full key of the resource
   * @param locale the locale to look the resource up for
   * @return the resource obtained for the key
   */
  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }


  /**
   * Returns the ResourceBundle of this package.
   * @return the resource bundle
   */
  public static ResourceBundle getResources() {
    return rb._getResources();
  }

}
