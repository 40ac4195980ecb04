// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IMapLayerInfo
{
	String getName() throws IOException;

	int getID() throws IOException;

	/** The ID of the group layer that holds this one, or -1. */
	int getParentLayerID() throws IOException;
}
