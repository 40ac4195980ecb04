// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import java.io.IOException;

public interface IFields
{
	int getFieldCount() throws IOException;

	IField getField(int index) throws IOException;

	/** The index of the field of that name (any case), or -1. */
	int findField(String name) throws IOException;
}
