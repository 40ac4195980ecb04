// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.system.IPropertySet;

import java.io.IOException;

public interface IMapServerIdentifyResult
{
	int getLayerID() throws IOException;

	/** Each field's name and its value as text. */
	IPropertySet getProperties() throws IOException;
}
