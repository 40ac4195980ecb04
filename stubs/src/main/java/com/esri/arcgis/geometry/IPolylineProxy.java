// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public class IPolylineProxy extends IGeometryProxy implements IPolyline
{
	public IPolylineProxy(Object obj) throws IOException
	{
		super(obj, IPolyline.class);
	}
}
