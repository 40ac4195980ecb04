// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

/** A filled triangle centred on the point, pointing along the angle; its size is its length. */
public class ArrowMarkerSymbol implements IArrowMarkerSymbol, ISymbol, IXMLSerialize
{
	private IColor m_color = new RgbColor();
	private double m_length = 12;
	private double m_width = 8;
	private double m_angle;

	public static String getClsid()
	{
		return ArrowMarkerSymbol.class.getName();
	}

	IColor color()
	{
		return m_color;
	}

	double width()
	{
		return m_width;
	}

	double angle()
	{
		return m_angle;
	}

	public double getSize()
	{
		return m_length;
	}

	public void setSize(double size)
	{
		m_length = size;
	}

	public void setLength(double length)
	{
		m_length = length;
	}

	public void setWidth(double width)
	{
		m_width = width;
	}

	public void setColor(IColor color)
	{
		m_color = (IColor) Dispatch.unwrap(color);
	}

	public void setAngle(double angle)
	{
		m_angle = angle;
	}

	public void serialize(Element node) throws IOException
	{
		XMLSerializer.set(node, "length", m_length);
		XMLSerializer.set(node, "width", m_width);
		XMLSerializer.set(node, "angle", m_angle);
		XMLSerializer.write(node, "Color", m_color);
	}

	public void deserialize(Element node) throws IOException
	{
		m_length = XMLSerializer.getDouble(node, "length", 12);
		m_width = XMLSerializer.getDouble(node, "width", 8);
		m_angle = XMLSerializer.getDouble(node, "angle", 0);
		setColor((IColor) XMLSerializer.read(node, "Color"));
	}
}
