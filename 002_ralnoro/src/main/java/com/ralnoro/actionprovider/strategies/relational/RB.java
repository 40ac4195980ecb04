package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {

  /** the resource bundle */
  private static RB rb = new RB();

  /** Constructs an instance of a resource bundle */
  public RB() {
    super("Resources");
  }// RB()

  /**
   * Returns a String resource given two key elements.
   * 
   * @param key the first part defining the key
   * @param subKey the second part defining the key
   */
  public static String getStringResource(String key, String subKey) {
    return rb._getStringResource(key + subKey);
  }// getStringResource()

  /**
   * Returns a String resource given two key elements and a Locale.
   * 
   * @param key the first part defining the key
   * @param subKey the second part defining the key
   * @param locale the Locale for this resource
   */
  public static String getStringResource(String key, String subKey,
      Locale locale) {
    return rb._getStringResource(key + subKey, locale);
  }// getStringResource()

  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }// getStringResource()

  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }// getStringResource()

  /**
   * Provides the ResourceBundle
   * 
   * @return ResourceBundle
   */
  public static ResourceBundle getResources() {
    return rb._getResources();
  }// getResources()

}// RB
