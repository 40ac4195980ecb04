// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public class ImageType implements IImageType, IXMLSerialize
{
	public static final int RETURN_URL = 0;
	public static final int RETURN_MIME_DATA = 1;

	private int m_format = 4;
	private int m_returnType = RETURN_MIME_DATA;

	public static String getClsid()
	{
		// Returns the Java class name, whereas the ArcGIS class returns its COM CLSID, a GUID
		// string.
		return ImageType.class.getName();
	}

	public int getFormat()
	{
		return m_format;
	}

	public void setFormat(int format)
	{
		m_format = format;
	}

	public int getReturnType()
	{
		return m_returnType;
	}

	public void setReturnType(int type)
	{
		m_returnType = type;
	}

	/** The javax.imageio format name of a format number. */
	static String formatName(int format) throws AutomationException
	{
		switch (format)
		{
			case 1 :
				return "bmp";
			case 2 :
				return "jpg";
			case 4 :
			case 5 :
			case 6 :
			case 13 :
				return "png";
			case 11 :
				return "gif";
			default :
				throw new AutomationException("Image format " + format + " is not supported");
		}
	}

	public void serialize(Element node)
	{
		XMLSerializer.set(node, "format", m_format);
		XMLSerializer.set(node, "returnType", m_returnType);
	}

	public void deserialize(Element node) throws IOException
	{
		m_format = XMLSerializer.getInt(node, "format", 4);
		m_returnType = XMLSerializer.getInt(node, "returnType", RETURN_MIME_DATA);
	}
}
