// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** A set of feature ids, read in the order they were added. */
public class FIDSet implements IFIDSet, IXMLSerialize
{
	private final List<Integer> m_ids = new ArrayList<Integer>();
	private int m_next;

	/**
	 * Gives the Java class name; ArcGIS gives the COM class id.
	 */
	public static String getClsid()
	{
		return FIDSet.class.getName();
	}

	public int count()
	{
		return m_ids.size();
	}

	public void add(int id)
	{
		if (!m_ids.contains(id))
		{
			m_ids.add(id);
		}
	}

	public void delete(int id)
	{
		int i = m_ids.indexOf(id);
		if (i != -1)
		{
			m_ids.remove(i);
			if (i < m_next)
			{
				m_next--;
			}
		}
	}

	public void find(int id, boolean[] found)
	{
		found[0] = m_ids.contains(id);
	}

	public void next(int[] id)
	{
		id[0] = m_next < m_ids.size() ? m_ids.get(m_next++) : -1;
	}

	public void reset()
	{
		m_next = 0;
	}

	public void setEmpty()
	{
		m_ids.clear();
		m_next = 0;
	}

	/**
	 * Writes into a DOM element, where ArcGIS's serialize takes an IXMLSerializeData.
	 */
	public void serialize(Element node)
	{
		StringBuilder sb = new StringBuilder();
		for (Integer id : m_ids)
		{
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		node.setAttribute("ids", sb.toString());
	}

	public void deserialize(Element node) throws AutomationException
	{
		setEmpty();
		String s = XMLSerializer.get(node, "ids");
		if (s != null && s.length() > 0)
		{
			for (String id : s.split(","))
			{
				try
				{
					add(Integer.parseInt(id.trim()));
				}
				catch (NumberFormatException e)
				{
					throw new AutomationException("Bad feature id: " + id);
				}
			}
		}
	}
}
