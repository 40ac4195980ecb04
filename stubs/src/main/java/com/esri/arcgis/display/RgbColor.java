// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public class RgbColor extends Dispatch implements IRgbColor, IXMLSerialize
{
	private int m_red;
	private int m_green;
	private int m_blue;

	public RgbColor()
	{
	}

	public RgbColor(Object obj) throws IOException
	{
		super(obj, RgbColor.class);
	}

	/**
	 * The class name is returned here, unlike ArcObjects, where getClsid gives the COM class ID.
	 */
	public static String getClsid()
	{
		return RgbColor.class.getName();
	}

	private RgbColor t()
	{
		return (RgbColor) target();
	}

	public void setRed(int red)
	{
		t().m_red = clamp(red);
	}

	public void setGreen(int green)
	{
		t().m_green = clamp(green);
	}

	public void setBlue(int blue)
	{
		t().m_blue = clamp(blue);
	}

	public int getRGB()
	{
		return t().m_red | t().m_green << 8 | t().m_blue << 16;
	}

	public void setRGB(int bgr)
	{
		setRed(bgr & 0xFF);
		setGreen(bgr >> 8 & 0xFF);
		setBlue(bgr >> 16 & 0xFF);
	}

	private static int clamp(int v)
	{
		return Math.max(0, Math.min(255, v));
	}

	public void serialize(Element node)
	{
		XMLSerializer.set(node, "rgb", getRGB());
	}

	public void deserialize(Element node) throws IOException
	{
		setRGB(XMLSerializer.getInt(node, "rgb", 0));
	}
}
