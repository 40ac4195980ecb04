// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public class IPolygonProxy extends IGeometryProxy implements IPolygon
{
	public IPolygonProxy(Object obj) throws IOException
	{
		super(obj, IPolygon.class);
	}
}
