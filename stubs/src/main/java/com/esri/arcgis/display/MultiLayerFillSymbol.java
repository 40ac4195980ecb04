// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Fill symbols drawn one over the other, in the order they were added. */
public class MultiLayerFillSymbol implements IMultiLayerFillSymbol, ISymbol, IXMLSerialize
{
	private final List<IFillSymbol> m_layers = new ArrayList<IFillSymbol>();

	public static String getClsid()
	{
		return MultiLayerFillSymbol.class.getName();
	}

	public void addLayer(IFillSymbol layer) throws IOException
	{
		m_layers.add(Dispatch.cast(layer, IFillSymbol.class));
	}

	List<IFillSymbol> layers()
	{
		return m_layers;
	}

	public void serialize(Element node) throws IOException
	{
		for (IFillSymbol layer : m_layers)
		{
			XMLSerializer.write(node, "Layer", layer);
		}
	}

	public void deserialize(Element node) throws IOException
	{
		m_layers.clear();
		for (Element e : XMLSerializer.children(node, "Layer"))
		{
			addLayer((IFillSymbol) XMLSerializer.create(e));
		}
	}
}
