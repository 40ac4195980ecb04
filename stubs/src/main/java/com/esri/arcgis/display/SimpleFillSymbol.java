// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public class SimpleFillSymbol extends Dispatch implements ISimpleFillSymbol, ISymbol, IXMLSerialize
{
	private IColor m_color;
	private ILineSymbol m_outline = new SimpleLineSymbol();
	private int m_style;

	public SimpleFillSymbol()
	{
		RgbColor grey = new RgbColor();
		grey.setRGB(0xD2D2D2);
		m_color = grey;
	}

	public SimpleFillSymbol(Object obj) throws IOException
	{
		super(obj, SimpleFillSymbol.class);
	}

	/**
	 * Gives the Java class name; ArcGIS gives the COM class id.
	 */
	public static String getClsid()
	{
		return SimpleFillSymbol.class.getName();
	}

	private SimpleFillSymbol t()
	{
		return (SimpleFillSymbol) target();
	}

	IColor color()
	{
		return t().m_color;
	}

	int style()
	{
		return t().m_style;
	}

	public void setColor(IColor color)
	{
		t().m_color = (IColor) Dispatch.unwrap(color);
	}

	public ILineSymbol getOutline()
	{
		return t().m_outline;
	}

	public void setOutline(ILineSymbol outline)
	{
		t().m_outline = (ILineSymbol) Dispatch.unwrap(outline);
	}

	public void setStyle(int style)
	{
		t().m_style = style;
	}

	/**
	 * Writes into a DOM element, where ArcGIS's serialize takes an IXMLSerializeData.
	 */
	public void serialize(Element node) throws IOException
	{
		XMLSerializer.set(node, "style", style());
		XMLSerializer.write(node, "Color", color());
		XMLSerializer.write(node, "Outline", getOutline());
	}

	public void deserialize(Element node) throws IOException
	{
		setStyle(XMLSerializer.getInt(node, "style", 0));
		setColor((IColor) XMLSerializer.read(node, "Color"));
		setOutline((ILineSymbol) XMLSerializer.read(node, "Outline"));
	}
}
