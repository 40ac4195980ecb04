// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

public class ServerObjectConfigurationInfo implements IServerObjectConfigurationInfo
{
	private final String m_name;
	private final String m_typeName;

	ServerObjectConfigurationInfo(String name, String typeName)
	{
		m_name = name;
		m_typeName = typeName;
	}

	public String getName()
	{
		return m_name;
	}

	public String getTypeName()
	{
		return m_typeName;
	}
}
