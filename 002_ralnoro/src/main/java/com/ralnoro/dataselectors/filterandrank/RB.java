package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is for the initialization of the string resources of this package.
 */
public final class RB extends RBBase{

	
	final static private RB rb = new com.ralnoro.dataselectors.filterandrank.RB();

	public RB() {
		super("Resources");
	}

	/**
	 * Get a String resource as a classKey + subKey in the default locale. Note that this is
	 * just classKey + subKey concatenated together
	 *
	 * @param classKey The class name
	 * @param subKey The sub key of the resource to be obtained
	 *
	 * @return The String resource associated with subKey
	 */
	public static String getStringResource(String classKey, String subKey) {
	    return rb._getStringResource(classKey + subKey);
	}
	
	/**
	 * Get a String resource as a classKey + subKey in the given locale. Note that this is 
	 * just classKey + subKey concatenated together
	 * 
	 * @param classKey The class name 
	 * @param subKey The sub key of the resource to be obtained
	 * @param locale The locale for the resource
	 * 
	 * @return The String resource associated with subKey
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale) {
	    return rb._getStringResource(classKey + subKey, locale);
	}
	
	/**
	 *  Get a String resource in the default locale
	 */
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
