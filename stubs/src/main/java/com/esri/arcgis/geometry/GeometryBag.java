// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.interop.Dispatch;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A collection of geometries of any kind. */
public class GeometryBag extends BaseGeometry
{
	private final List<BaseGeometry> m_parts = new ArrayList<BaseGeometry>();

	public void addGeometry(IGeometry g) throws IOException
	{
		m_parts.add(Dispatch.cast(g, BaseGeometry.class));
	}

	List<BaseGeometry> parts()
	{
		return m_parts;
	}

	public Shape toShape()
	{
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		for (BaseGeometry g : m_parts)
		{
			path.append(g.toShape(), false);
		}
		return path;
	}

	protected int dimension()
	{
		return AREAS;
	}
}
