// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public class GeometryEnvironment extends com.esri.arcgis.interop.Dispatch
{
	public GeometryEnvironment()
	{
	}

	public GeometryEnvironment(Object obj) throws IOException
	{
		super(obj, GeometryEnvironment.class);
	}

	/**
	 * Gives the Java class name in this stub; ArcObjects gives the COM class id.
	 */
	public static String getClsid()
	{
		return GeometryEnvironment.class.getName();
	}

	/** A geometry bag of all the geometries the enumerator gives, in the first one's spatial reference. */
	public IGeometry createGeometryFromEnumerator(IEnumGeometry geometries) throws IOException
	{
		GeometryBag bag = new GeometryBag();
		geometries.reset();
		for (IGeometry g = geometries.next(); g != null; g = geometries.next())
		{
			if (bag.parts().isEmpty())
			{
				bag.setSpatialReferenceByRef(g.getSpatialReference());
			}
			bag.addGeometry(g);
		}
		return bag;
	}
}
