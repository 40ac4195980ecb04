// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public class ImageDisplay implements IImageDisplay, IXMLSerialize
{
	private int m_width;
	private int m_height;
	private double m_dpi = 96;

	public static String getClsid()
	{
		return ImageDisplay.class.getName();
	}

	public int getWidth()
	{
		return m_width;
	}

	public void setWidth(int width)
	{
		m_width = width;
	}

	public int getHeight()
	{
		return m_height;
	}

	public void setHeight(int height)
	{
		m_height = height;
	}

	public double getDeviceResolution()
	{
		return m_dpi;
	}

	public void setDeviceResolution(double dpi)
	{
		m_dpi = dpi;
	}

	public void serialize(Element node)
	{
		XMLSerializer.set(node, "width", m_width);
		XMLSerializer.set(node, "height", m_height);
		XMLSerializer.set(node, "dpi", m_dpi);
	}

	public void deserialize(Element node) throws IOException
	{
		m_width = XMLSerializer.getInt(node, "width", 0);
		m_height = XMLSerializer.getInt(node, "height", 0);
		m_dpi = XMLSerializer.getDouble(node, "dpi", 96);
	}
}
