// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IGeometry;

import java.io.IOException;

public interface IFeature
{
	int getOID() throws IOException;

	IGeometry getShape() throws IOException;

	IFields getFields() throws IOException;

	Object getValue(int index) throws IOException;
}
