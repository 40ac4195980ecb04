// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.ISpatialReference;

import java.io.IOException;

public interface IMap
{
	String getName() throws IOException;

	int getLayerCount() throws IOException;

	ILayer getLayer(int index) throws IOException;

	ISpatialReference getSpatialReference() throws IOException;

	double computeDistance(IPoint a, IPoint b) throws IOException;
}
