// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.system.IPropertySet;

public class MapServerIdentifyResult implements IMapServerIdentifyResult
{
	private final int m_layerID;
	private final IPropertySet m_properties;

	MapServerIdentifyResult(int layerID, IPropertySet properties)
	{
		m_layerID = layerID;
		m_properties = properties;
	}

	public int getLayerID()
	{
		return m_layerID;
	}

	public IPropertySet getProperties()
	{
		return m_properties;
	}
}
