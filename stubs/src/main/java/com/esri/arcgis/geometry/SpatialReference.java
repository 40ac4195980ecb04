// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// A named planar coordinate system. The stand-in keeps all its data in one such system per map: it
// does not transform coordinates between systems.
package com.esri.arcgis.geometry;

public class SpatialReference implements ISpatialReference
{
	private final String m_name;

	public SpatialReference(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean equals(Object o)
	{
		return o instanceof SpatialReference && ((SpatialReference) o).m_name.equals(m_name);
	}

	public int hashCode()
	{
		return m_name.hashCode();
	}
}
