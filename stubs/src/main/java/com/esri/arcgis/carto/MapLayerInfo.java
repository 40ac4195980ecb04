// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

/** A layer of a map service: its ID is its place in the map's layers, group layers first, depth first. */
public class MapLayerInfo implements IMapLayerInfo
{
	private final int m_id;
	private final String m_name;
	private final int m_parentID;
	private final ILayer m_layer;

	MapLayerInfo(int id, String name, int parentID, ILayer layer)
	{
		m_id = id;
		m_name = name;
		m_parentID = parentID;
		m_layer = layer;
	}

	public String getName()
	{
		return m_name;
	}

	public int getID()
	{
		return m_id;
	}

	public int getParentLayerID()
	{
		return m_parentID;
	}

	ILayer layer()
	{
		return m_layer;
	}
}
