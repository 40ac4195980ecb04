// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.AutomationException;

import java.util.ArrayList;
import java.util.List;

public class LayerDescriptions implements ILayerDescriptions
{
	private final List<LayerDescription> m_list = new ArrayList<LayerDescription>();

	public int getCount()
	{
		return m_list.size();
	}

	public ILayerDescription getElement(int index) throws AutomationException
	{
		if (index < 0 || index >= m_list.size())
		{
			throw new AutomationException("Layer description index out of range: " + index);
		}
		return m_list.get(index);
	}

	void add(LayerDescription d)
	{
		m_list.add(d);
	}
}
