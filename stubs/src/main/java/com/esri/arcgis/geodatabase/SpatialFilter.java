// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.Dispatch;

/** A query filter that also asks the shape to relate to a geometry. */
public class SpatialFilter extends QueryFilter implements ISpatialFilter
{
	public static final int esriSpatialRelIntersects = 1;
	public static final int esriSpatialRelEnvelopeIntersects = 2;

	private IGeometry m_geometry;
	private String m_geometryField = "Shape";
	private int m_spatialRel = esriSpatialRelIntersects;

	public static String getClsid()
	{
		// Gives the Java class name in this stub; ArcObjects gives the COM class id.
		return SpatialFilter.class.getName();
	}

	public IGeometry getGeometry()
	{
		return m_geometry;
	}

	public void setGeometryByRef(IGeometry geometry)
	{
		m_geometry = (IGeometry) Dispatch.unwrap(geometry);
	}

	public String getGeometryField()
	{
		return m_geometryField;
	}

	public void setGeometryField(String name)
	{
		m_geometryField = name;
	}

	public int getSpatialRel()
	{
		return m_spatialRel;
	}

	public void setSpatialRel(int rel)
	{
		m_spatialRel = rel;
	}
}
