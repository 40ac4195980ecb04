package com.ralnoro.servlet.tbeans.dataselectors.crossing.html;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Retrieves localized strings from the Resources bundle
 * 
 */
public final class RB extends RBBase {
	
	private static RB rb = new RB();
	
	public RB() {
		super("Resources");
	}
	
	/**
	 * Retrieves localized strings from the resource bundle
	 * @param classKey 
	 * @param subKey 
	 * @return String
	 */
	public static String getStringResource(String classKey, String subKey) {
		return rb._getStringResource(classKey + subKey);
	}
	
	/**
	 * Retrieves localized strings from the resource bundle
	 * @param classKey 
	 * @param subKey 
	 * @param locale 
	 * @return String
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale) {
		return rb._getStringResource(classKey + subKey, locale);
	}
	
	
	/**
	 * Retrieves localized strings from the resource bundle
	 * @param key 
	 * @return String
	 */
	public static String getStringResource(String key) {
		return rb._getStringResource(key);
	}
	
	/**
	 * Retrieves localized strings from the resource bundle
	 * @param key 
	 * @param locale 
	 * @return String
	 */
	public static String getStringResource(String key, Locale locale) {
		return rb._getStringResource(key, locale);
	}
	
	/**
	 * Returns the RB resources
	 * 
	 * @return ResourceBundle
	 */
	public static ResourceBundle getResources() {
		return rb._getResources();
	}
	
}
