// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.system;

import com.esri.arcgis.interop.AutomationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ints in a list; getElement accepts indexes 0 to count-1, insert also count, else
 * AutomationException.
 */
public class LongArray implements ILongArray
{
	private final List<Integer> m_values = new ArrayList<Integer>();

	public static String getClsid()
	{
		return LongArray.class.getName();
	}

	public int getCount()
	{
		return m_values.size();
	}

	public int getElement(int index) throws IOException
	{
		check(index, m_values.size() - 1);
		return m_values.get(index);
	}

	public void add(int value)
	{
		m_values.add(value);
	}

	public void insert(int index, int value) throws IOException
	{
		check(index, m_values.size());
		m_values.add(index, value);
	}

	private static void check(int index, int max) throws AutomationException
	{
		if (index < 0 || index > max)
		{
			throw new AutomationException("Index out of range: " + index);
		}
	}
}
