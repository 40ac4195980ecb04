// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.system;

import java.util.ArrayList;
import java.util.List;

/** Named values; names compare without regard to case. */
public class PropertySet implements IPropertySet
{
	private final List<String> m_names = new ArrayList<String>();
	private final List<Object> m_values = new ArrayList<Object>();

	public Object getProperty(String name)
	{
		int i = indexOf(name);
		return i == -1 ? null : m_values.get(i);
	}

	public void setProperty(String name, Object value)
	{
		int i = indexOf(name);
		if (i == -1)
		{
			m_names.add(name);
			m_values.add(value);
		}
		else
		{
			m_values.set(i, value);
		}
	}

	public void getAllProperties(Object[] names, Object[] values)
	{
		names[0] = m_names.toArray(new String[0]);
		values[0] = m_values.toArray();
	}

	private int indexOf(String name)
	{
		for (int i = 0; i < m_names.size(); i++)
		{
			if (m_names.get(i).equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}
}
