package com.ralnoro.servlet.tbeans.dataselectors.customizer.html;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *	A helper class for Resource Bundle
 *  Allows access to Resource strings by Id and Class of
 *	the context they relate too.
 */


public final class RB extends RBBase  {

	private static RB rb = new RB();

	public RB() { super("Resources"); }


	public static String getStringResource(String className, String id)  {
		return rb._getStringResource(className + id);
	}	

	public static String getStringResource(String className, String id, Locale l)  {
		return rb._getStringResource(className + id, l);
	}		

	public static String getStringResource(String id)  {
		return rb._getStringResource(id);
	}

	public static String getStringResource(String id, Locale l)  {
		return rb._getStringResource(id, l);
	}

    // Access the resources as a resource bundle
    public static ResourceBundle getResources() {
        return rb._getResources();
    }

}
