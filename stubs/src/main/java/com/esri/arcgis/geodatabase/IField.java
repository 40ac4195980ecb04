// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import java.io.IOException;

public interface IField
{
	String getName() throws IOException;

	/** One of the esriFieldType constants. */
	int getType() throws IOException;
}
