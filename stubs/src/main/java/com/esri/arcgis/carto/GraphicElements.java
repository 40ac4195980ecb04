// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Graphics a map description draws over the layers, in the order they were added. */
public class GraphicElements implements IGraphicElements, IXMLSerialize
{
	private final List<IElement> m_elements = new ArrayList<IElement>();

	public static String getClsid()
	{
		return GraphicElements.class.getName();
	}

	public void add(IElement element) throws IOException
	{
		m_elements.add(Dispatch.cast(element, BaseElement.class));
	}

	public int getCount()
	{
		return m_elements.size();
	}

	public IElement getElement(int index) throws AutomationException
	{
		if (index < 0 || index >= m_elements.size())
		{
			throw new AutomationException("Element index out of range: " + index);
		}
		return m_elements.get(index);
	}

	public void serialize(Element node) throws IOException
	{
		for (IElement e : m_elements)
		{
			XMLSerializer.write(node, "Element", e);
		}
	}

	public void deserialize(Element node) throws IOException
	{
		m_elements.clear();
		for (Element e : XMLSerializer.children(node, "Element"))
		{
			add((IElement) XMLSerializer.create(e));
		}
	}
}
