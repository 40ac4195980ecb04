// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.interop.AutomationException;

import java.util.ArrayList;
import java.util.List;

public class Fields implements IFields
{
	private final List<Field> m_fields = new ArrayList<Field>();

	public int getFieldCount()
	{
		return m_fields.size();
	}

	public IField getField(int index) throws AutomationException
	{
		if (index < 0 || index >= m_fields.size())
		{
			throw new AutomationException("Field index out of range: " + index);
		}
		return m_fields.get(index);
	}

	public int findField(String name)
	{
		for (int i = 0; i < m_fields.size(); i++)
		{
			if (m_fields.get(i).getName().equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}

	void addField(Field field)
	{
		m_fields.add(field);
	}
}
