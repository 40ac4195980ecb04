// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IGeometry;

import java.io.IOException;

public interface IElement
{
	IGeometry getGeometry() throws IOException;

	void setGeometry(IGeometry geometry) throws IOException;
}
