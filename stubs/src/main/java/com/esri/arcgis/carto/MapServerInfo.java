// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;

public class MapServerInfo implements IMapServerInfo
{
	private final IMapDescription m_description;
	private final IEnvelope m_extent;
	private final IMapLayerInfos m_layerInfos;

	MapServerInfo(IMapDescription description, IEnvelope extent, IMapLayerInfos layerInfos)
	{
		m_description = description;
		m_extent = extent;
		m_layerInfos = layerInfos;
	}

	public IMapDescription getDefaultMapDescription()
	{
		return m_description;
	}

	public IEnvelope getExtent()
	{
		return m_extent;
	}

	public IMapLayerInfos getMapLayerInfos()
	{
		return m_layerInfos;
	}
}
