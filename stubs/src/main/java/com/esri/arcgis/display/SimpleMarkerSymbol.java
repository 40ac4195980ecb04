// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public class SimpleMarkerSymbol extends Dispatch implements ISimpleMarkerSymbol, ISymbol, IXMLSerialize
{
	private IColor m_color = new RgbColor();
	private double m_size = 8;
	private double m_angle;
	private int m_style;
	private boolean m_outline;
	private IColor m_outlineColor = new RgbColor();
	private double m_outlineSize = 1;

	public SimpleMarkerSymbol()
	{
	}

	public SimpleMarkerSymbol(Object obj) throws IOException
	{
		super(obj, SimpleMarkerSymbol.class);
	}

	/**
	 * Gives the Java class name; ArcGIS gives the COM class id.
	 */
	public static String getClsid()
	{
		return SimpleMarkerSymbol.class.getName();
	}

	private SimpleMarkerSymbol t()
	{
		return (SimpleMarkerSymbol) target();
	}

	IColor color()
	{
		return t().m_color;
	}

	double angle()
	{
		return t().m_angle;
	}

	int style()
	{
		return t().m_style;
	}

	boolean outline()
	{
		return t().m_outline;
	}

	IColor outlineColor()
	{
		return t().m_outlineColor;
	}

	double outlineSize()
	{
		return t().m_outlineSize;
	}

	public double getSize()
	{
		return t().m_size;
	}

	public void setSize(double size)
	{
		t().m_size = size;
	}

	public void setColor(IColor color)
	{
		t().m_color = (IColor) Dispatch.unwrap(color);
	}

	public void setAngle(double angle)
	{
		t().m_angle = angle;
	}

	public void setStyle(int style)
	{
		t().m_style = style;
	}

	public void setOutline(boolean outline)
	{
		t().m_outline = outline;
	}

	public void setOutlineColor(IColor color)
	{
		t().m_outlineColor = (IColor) Dispatch.unwrap(color);
	}

	public void setOutlineSize(double size)
	{
		t().m_outlineSize = size;
	}

	/**
	 * Writes into a DOM element, where ArcGIS's serialize takes an IXMLSerializeData.
	 */
	public void serialize(Element node) throws IOException
	{
		XMLSerializer.set(node, "size", getSize());
		XMLSerializer.set(node, "angle", angle());
		XMLSerializer.set(node, "style", style());
		XMLSerializer.set(node, "outline", outline());
		XMLSerializer.set(node, "outlineSize", outlineSize());
		XMLSerializer.write(node, "Color", color());
		XMLSerializer.write(node, "OutlineColor", outlineColor());
	}

	public void deserialize(Element node) throws IOException
	{
		setSize(XMLSerializer.getDouble(node, "size", 8));
		setAngle(XMLSerializer.getDouble(node, "angle", 0));
		setStyle(XMLSerializer.getInt(node, "style", 0));
		setOutline(XMLSerializer.getBoolean(node, "outline", false));
		setOutlineSize(XMLSerializer.getDouble(node, "outlineSize", 1));
		setColor((IColor) XMLSerializer.read(node, "Color"));
		setOutlineColor((IColor) XMLSerializer.read(node, "OutlineColor"));
	}
}
