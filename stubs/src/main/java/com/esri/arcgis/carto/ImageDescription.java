// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

/** The image a map is drawn into: its display (size, resolution) and type (format, how it comes back). */
public class ImageDescription implements IImageDescription, IXMLSerialize
{
	private IImageDisplay m_display;
	private IImageType m_type;

	public static String getClsid()
	{
		return ImageDescription.class.getName();
	}

	public IImageDisplay getDisplay()
	{
		return m_display;
	}

	public void setDisplay(IImageDisplay display) throws IOException
	{
		m_display = display == null ? null : Dispatch.cast(display, IImageDisplay.class);
	}

	public IImageType getType()
	{
		return m_type;
	}

	public void setType(IImageType type) throws IOException
	{
		m_type = type == null ? null : Dispatch.cast(type, IImageType.class);
	}

	public void serialize(Element node) throws IOException
	{
		XMLSerializer.write(node, "Display", m_display);
		XMLSerializer.write(node, "Type", m_type);
	}

	public void deserialize(Element node) throws IOException
	{
		setDisplay((IImageDisplay) XMLSerializer.read(node, "Display"));
		setType((IImageType) XMLSerializer.read(node, "Type"));
	}
}
