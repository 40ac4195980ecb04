// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.system.IXMLSerialize;

import java.io.IOException;

/** A line through its vertices, in one path. */
public class Polyline extends PointCollection implements IPolyline, IXMLSerialize
{
	public Polyline()
	{
	}

	public Polyline(Object obj) throws IOException
	{
		super(obj, Polyline.class);
	}

	/**
	 * Gives the Java class name, unlike ArcGIS, which gives a GUID.
	 */
	public static String getClsid()
	{
		return Polyline.class.getName();
	}

	protected int dimension()
	{
		return LINES;
	}
}
