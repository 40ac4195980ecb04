// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.util.List;

public class EnumColors implements IEnumColors
{
	private final List<IColor> m_colors;
	private int m_next;

	EnumColors(List<IColor> colors)
	{
		m_colors = colors;
	}

	public IColor next()
	{
		return m_next < m_colors.size() ? m_colors.get(m_next++) : null;
	}

	public void reset()
	{
		m_next = 0;
	}
}
