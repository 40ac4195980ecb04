// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import java.util.List;

public class EnumServerObjectConfigurationInfo implements IEnumServerObjectConfigurationInfo
{
	private final List<IServerObjectConfigurationInfo> m_infos;
	private int m_next;

	EnumServerObjectConfigurationInfo(List<IServerObjectConfigurationInfo> infos)
	{
		m_infos = infos;
	}

	public int getCount()
	{
		return m_infos.size();
	}

	public IServerObjectConfigurationInfo next()
	{
		return m_next < m_infos.size() ? m_infos.get(m_next++) : null;
	}

	public void reset()
	{
		m_next = 0;
	}
}
