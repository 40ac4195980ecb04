// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.AutomationException;

import java.util.ArrayList;
import java.util.List;

public class MapServerIdentifyResults implements IMapServerIdentifyResults
{
	private final List<MapServerIdentifyResult> m_results = new ArrayList<MapServerIdentifyResult>();

	public int getCount()
	{
		return m_results.size();
	}

	public IMapServerIdentifyResult getElement(int index) throws AutomationException
	{
		if (index < 0 || index >= m_results.size())
		{
			throw new AutomationException("Identify result index out of range: " + index);
		}
		return m_results.get(index);
	}

	void add(MapServerIdentifyResult result)
	{
		m_results.add(result);
	}
}
