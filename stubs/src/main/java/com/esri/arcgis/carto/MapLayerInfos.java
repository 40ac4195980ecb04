// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.AutomationException;

import java.util.List;

public class MapLayerInfos implements IMapLayerInfos
{
	private final List<MapLayerInfo> m_infos;

	MapLayerInfos(List<MapLayerInfo> infos)
	{
		m_infos = infos;
	}

	public int getCount()
	{
		return m_infos.size();
	}

	public IMapLayerInfo getElement(int index) throws AutomationException
	{
		if (index < 0 || index >= m_infos.size())
		{
			throw new AutomationException("Layer info index out of range: " + index);
		}
		return m_infos.get(index);
	}
}
