// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.system.IXMLSerialize;

import java.io.IOException;

/** A closed ring of vertices: the last vertex joins the first. */
public class Ring extends PointCollection implements IRing, IXMLSerialize
{
	public Ring()
	{
	}

	public Ring(Object obj) throws IOException
	{
		super(obj, Ring.class);
	}

	/**
	 * Gives the Java class name, unlike ArcGIS, which gives a GUID.
	 */
	public static String getClsid()
	{
		return Ring.class.getName();
	}

	protected int dimension()
	{
		return AREAS;
	}
}
