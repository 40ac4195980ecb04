// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.system;

import java.io.IOException;

public interface IPropertySet
{
	Object getProperty(String name) throws IOException;

	void setProperty(String name, Object value) throws IOException;

	/** Puts a String[] of the names into names[0] and an Object[] of the values into values[0]. */
	void getAllProperties(Object[] names, Object[] values) throws IOException;
}
