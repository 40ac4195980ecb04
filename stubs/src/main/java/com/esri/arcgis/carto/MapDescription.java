// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// What a client asks the map server to draw: the map area, one layer description per layer (by ID), and
// graphics drawn on top. It saves to XML and loads back through the server context.
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public class MapDescription implements IMapDescription, IXMLSerialize
{
	private String m_name;
	private IMapArea m_mapArea;
	private LayerDescriptions m_layers = new LayerDescriptions();
	private IGraphicElements m_graphics;

	public static String getClsid()
	{
		return MapDescription.class.getName();
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public IMapArea getMapArea()
	{
		return m_mapArea;
	}

	public void setMapArea(IMapArea area) throws IOException
	{
		m_mapArea = Dispatch.cast(area, IMapArea.class);
	}

	public ILayerDescriptions getLayerDescriptions()
	{
		return m_layers;
	}

	public IGraphicElements getCustomGraphics()
	{
		return m_graphics;
	}

	public void setCustomGraphics(IGraphicElements elements) throws IOException
	{
		m_graphics = elements == null ? null : Dispatch.cast(elements, IGraphicElements.class);
	}

	LayerDescriptions layers()
	{
		return m_layers;
	}

	public void serialize(Element node) throws IOException
	{
		XMLSerializer.set(node, "name", m_name);
		XMLSerializer.write(node, "MapArea", m_mapArea);
		Element layers = XMLSerializer.append(node, "LayerDescriptions");
		for (int i = 0; i < m_layers.getCount(); i++)
		{
			XMLSerializer.write(layers, "LayerDescription", m_layers.getElement(i));
		}
		XMLSerializer.write(node, "CustomGraphics", m_graphics);
	}

	public void deserialize(Element node) throws IOException
	{
		m_name = XMLSerializer.get(node, "name");
		m_mapArea = (IMapArea) XMLSerializer.read(node, "MapArea");
		m_layers = new LayerDescriptions();
		Element layers = XMLSerializer.child(node, "LayerDescriptions");
		if (layers == null)
		{
			throw new AutomationException("The map description has no layer descriptions");
		}
		for (Element e : XMLSerializer.children(layers, "LayerDescription"))
		{
			m_layers.add(Dispatch.cast(XMLSerializer.create(e), LayerDescription.class));
		}
		m_graphics = (IGraphicElements) XMLSerializer.read(node, "CustomGraphics");
	}
}
