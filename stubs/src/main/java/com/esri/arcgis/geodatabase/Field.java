// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

public class Field implements IField
{
	private final String m_name;
	private final int m_type;

	public Field(String name, int type)
	{
		m_name = name;
		m_type = type;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_type;
	}
}
