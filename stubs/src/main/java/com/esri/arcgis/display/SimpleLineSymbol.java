// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public class SimpleLineSymbol extends Dispatch implements ISimpleLineSymbol, ISymbol, IXMLSerialize
{
	private IColor m_color = new RgbColor();
	private double m_width = 1;
	private int m_style;

	public SimpleLineSymbol()
	{
	}

	public SimpleLineSymbol(Object obj) throws IOException
	{
		super(obj, SimpleLineSymbol.class);
	}

	/**
	 * Gives the Java class name; ArcGIS gives the COM class id.
	 */
	public static String getClsid()
	{
		return SimpleLineSymbol.class.getName();
	}

	private SimpleLineSymbol t()
	{
		return (SimpleLineSymbol) target();
	}

	IColor color()
	{
		return t().m_color;
	}

	int style()
	{
		return t().m_style;
	}

	public double getWidth()
	{
		return t().m_width;
	}

	public void setWidth(double width)
	{
		t().m_width = width;
	}

	public void setColor(IColor color)
	{
		t().m_color = (IColor) Dispatch.unwrap(color);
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
		XMLSerializer.set(node, "width", getWidth());
		XMLSerializer.set(node, "style", style());
		XMLSerializer.write(node, "Color", color());
	}

	public void deserialize(Element node) throws IOException
	{
		setWidth(XMLSerializer.getDouble(node, "width", 1));
		setStyle(XMLSerializer.getInt(node, "style", 0));
		setColor((IColor) XMLSerializer.read(node, "Color"));
	}
}
